/*
 * A callback for an item click that carries the clicked view and a flag.
 */
package com.alriro.weather.forecast.live.wallpaper.weather;

import android.view.View;

public interface ClickListener {
    void onItemClick(View view, boolean flag);
}
