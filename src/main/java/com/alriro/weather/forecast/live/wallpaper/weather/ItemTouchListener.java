package com.alriro.weather.forecast.live.wallpaper.weather;

import android.view.View;

/**
 * Told of a touch on a list item, with its position.
 */
public interface ItemTouchListener {
    void onItemTouch(View view, int position);
}
