/*
 * A callback for a clicked day item that carries its view, position and a flag.
 */
package com.alriro.weather.forecast.live.wallpaper.weather;

import android.view.View;

public interface ForecastItemListener {
    void onDayItemClick(View view, int position, boolean flag);
}
