/*
 * Gson fills the fields from the reply's keys of the same names, so the names must stay as they
 * are; country_code has no getter.
 */
package com.alriro.weather.forecast.live.wallpaper.models;

/**
 * The IP location reply: the place of the calling address.
 */
public class LocationNetwork {
    private String city;
    private String country;
    private String country_code;
    private double latitude;
    private double longitude;

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
