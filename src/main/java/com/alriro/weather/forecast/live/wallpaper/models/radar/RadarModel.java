/*
 * Pairs a minimum and a maximum temperature as public int fields, set by the constructor and open
 * to direct change.
 */
package com.alriro.weather.forecast.live.wallpaper.models.radar;

public class RadarModel {

    public int minTemperature, maxTemperature;

    public RadarModel(int minTemperature, int maxTemperature) {
        this.minTemperature = minTemperature;
        this.maxTemperature = maxTemperature;
    }
}
