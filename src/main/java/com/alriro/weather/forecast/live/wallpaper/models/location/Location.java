package com.alriro.weather.forecast.live.wallpaper.models.location;

import java.io.Serializable;

/**
 * A point as the geocode replies give it: lat and lng in degrees.
 */
public class Location implements Serializable {
    private double lat;
    private double lng;

    public Location(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
