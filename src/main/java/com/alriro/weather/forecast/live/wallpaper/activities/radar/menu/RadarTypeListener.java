/*
 * A callback that a radar type tile uses to report which type was tapped.
 */
package com.alriro.weather.forecast.live.wallpaper.activities.radar.menu;

import com.alriro.weather.forecast.live.wallpaper.models.radar.RadarType;

public interface RadarTypeListener {
    public void onTypeSelected(RadarType type);
}
