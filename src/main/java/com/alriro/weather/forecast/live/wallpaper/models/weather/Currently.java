/*
 * Holds the values of one forecast point, which Gson fills from the reply's JSON; there are no
 * setters, so code reads them through the getters only. DataDay and DataHour extend it, so a day
 * or an hour carries every field here plus its own.
 */
package com.alriro.weather.forecast.live.wallpaper.models.weather;

import java.io.Serializable;

/**
 * One point of a forecast: the current conditions, and the base of an hour or a day.
 */
public class Currently implements Serializable {
    /**
     * Unix seconds, as all forecast times; the WeatherUtils date helpers multiply by 1000 before
     * formatting.
     */
    private long time;
    /**
     * Summary and icon start empty, so a reply without these keys leaves a non-null string; an
     * empty icon maps to the clear-day icon.
     */
    private String summary = "";
    private String icon = "";
    private double temperature;
    private double apparentTemperature;
    private double dewPoint;
    private double humidity;
    private double pressure;
    private double windSpeed;
    private double windBearing;
    private double cloudCover;
    /**
     * Kept as text, and "0" when the reply has no such key.
     */
    private String uvIndex = "0";
    private double precipIntensity;
    private double precipProbability;
    /**
     * Has no default, so it is null when the reply leaves it out.
     */
    private String precipType;

    public long getTime() {
        return time;
    }

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public double getTemperature() {
        return temperature;
    }

    public double getApparentTemperature() {
        return apparentTemperature;
    }

    public double getDewPoint() {
        return dewPoint;
    }

    public double getHumidity() {
        return humidity;
    }

    public double getPressure() {
        return pressure;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public double getWindBearing() {
        return windBearing;
    }

    public double getCloudCover() {
        return cloudCover;
    }

    public String getUvIndex() {
        return uvIndex;
    }

    public double getPrecipIntensity() {
        return precipIntensity;
    }

    public double getPrecipProbability() {
        return precipProbability;
    }

    public String getPrecipType() {
        return precipType;
    }
}
