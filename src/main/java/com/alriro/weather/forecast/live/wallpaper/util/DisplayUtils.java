package com.alriro.weather.forecast.live.wallpaper.util;

import android.content.Context;

public class DisplayUtils {

    /** The system's status bar height in pixels, or 0 when it has none. */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
