/*
 * Callback a radar type menu uses to report which overlay the user picked.
 */
package com.alriro.weather.forecast.live.wallpaper.activities.radar;

import com.alriro.weather.forecast.live.wallpaper.models.radar.RadarType;

public interface RadarTypeListener {

    void onRadarTypeSelected(RadarType type);
}
