/*
 * Adds a day's sunrise and sunset, in Unix seconds, and its temperature range to the fields of
 * Currently. Gson fills them, and DailyDetailFragment receives a list of these as a Serializable
 * argument.
 */
package com.alriro.weather.forecast.live.wallpaper.models.weather;

/**
 * One day of daily.data.
 */
public class DataDay extends Currently {
    private long sunriseTime;
    private long sunsetTime;
    private double temperatureMin;
    private double temperatureMax;
    private double apparentTemperatureMax;

    public long getSunriseTime() {
        return sunriseTime;
    }

    public long getSunsetTime() {
        return sunsetTime;
    }

    public double getTemperatureMin() {
        return temperatureMin;
    }

    public double getTemperatureMax() {
        return temperatureMax;
    }

    public double getApparentTemperatureMax() {
        return apparentTemperatureMax;
    }
}
