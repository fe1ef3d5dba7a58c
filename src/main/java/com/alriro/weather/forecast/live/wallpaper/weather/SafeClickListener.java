package com.alriro.weather.forecast.live.wallpaper.weather;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores a second tap within a second of the first.
 */
public abstract class SafeClickListener implements View.OnClickListener {
    private static final long INTERVAL_MILLIS = 1000;
    private long lastClick = 0;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClick != 0 && now - lastClick < INTERVAL_MILLIS) {
            return;
        }
        lastClick = now;
        onSafeClick(v);
    }

    public abstract void onSafeClick(View v);
}
