/*
 * Holds temperature and wind-speed unit labels, defaulting to "C" and "Kmh".
 */
package com.alriro.weather.forecast.live.wallpaper.models;

public class AppSettings {
    public String temperature = "C";
    public String windSpeed = "Kmh";

    public AppSettings() {
        super();
    }

    /**
     * Replaces both defaults, null included.
     */
    public AppSettings(String temperature, String windSpeed) {
        super();
        this.temperature = temperature;
        this.windSpeed = windSpeed;
    }
}
