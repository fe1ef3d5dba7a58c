package com.alriro.weather.forecast.live.wallpaper.util;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

import com.alriro.weather.forecast.live.wallpaper.R;

/**
 * Whether the app may post notifications, and the small icons that show the temperature.
 */
public class NotificationHelper {
    private final Context context;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    public boolean areNotificationsEnabled() {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * The status bar icon of a temperature index in °F: 0 to 140 as they are, and -1 to -130
     * shifted to 141 to 270 (NotificationService's indices).
     */
    public static int getFahrenheitIcon(int index) {
        int fahrenheit = index > 140 ? 140 - index : index;
        return bandIcon(Math.round((fahrenheit - 32) * 5 / 9f));
    }

    /** The same for °C: 0 to 60 as they are, and -1 to -60 shifted to 61 to 120. */
    public static int getCelsiusIcon(int index) {
        return bandIcon(index > 60 ? 60 - index : index);
    }

    /** One icon per band: below 0, 0-14, 15-24, 25 and up (°C). */
    private static int bandIcon(int celsius) {
        if (celsius < 0) {
            return R.drawable.ic_temp_freezing;
        } else if (celsius < 15) {
            return R.drawable.ic_temp_cold;
        } else if (celsius < 25) {
            return R.drawable.ic_temp_mild;
        }
        return R.drawable.ic_temp_hot;
    }
}
