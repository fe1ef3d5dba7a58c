/*
 * WeatherUtils.parseWeather reads the whole object from a reply, and ApplicationModules stores it
 * as Gson JSON, once per place and once per place and day for the hours. The place, its current
 * point, its hours and its days all hang off this one object. The nested classes implement
 * Serializable too, because Java serialization of the entity fails on any field whose class does
 * not.
 */
package com.alriro.weather.forecast.live.wallpaper.models.weather;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A forecast reply: times in Unix seconds, temperatures in °F, wind in mph, precipitation in
 * inches per hour, pressure in hPa. updatedTime and addressFormatted are the app's own.
 */
public class WeatherEntity implements Serializable {
    /**
     * Coordinates are kept as text, in the form the reply gives them.
     */
    private String latitude;
    private String longitude;
    private String timezone;
    private String offset;
    private Currently currently;
    private Hourly hourly;
    private Daily daily;
    /**
     * Not in the reply; saveObjectSPR writes every field, so this value is kept with the cached
     * forecast.
     */
    private long updatedTime;
    private String addressFormatted;

    public static class Hourly implements Serializable {
        /**
         * Starts empty, so a block without a data key gives an empty list; hourly or daily itself
         * stays null when the reply has no such block.
         */
        private ArrayList<DataHour> data = new ArrayList<>();

        public ArrayList<DataHour> getData() {
            return data;
        }
    }

    public static class Daily implements Serializable {
        private ArrayList<DataDay> data = new ArrayList<>();

        public ArrayList<DataDay> getData() {
            return data;
        }
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getOffset() {
        return offset;
    }

    public Currently getCurrently() {
        return currently;
    }

    public Hourly getHourly() {
        return hourly;
    }

    public Daily getDaily() {
        return daily;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public String getAddressFormatted() {
        return addressFormatted;
    }

    public void setAddressFormatted(String addressFormatted) {
        this.addressFormatted = addressFormatted;
    }
}
