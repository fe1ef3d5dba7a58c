package com.alriro.weather.forecast.live.wallpaper.weather;

import android.view.View;

/**
 * Told of a touch on a list item, with the touch action.
 */
public interface ErrorCallback {
    void onItemTouch(View view, int event);
}
