package com.alriro.weather.forecast.live.wallpaper.models.location;

import java.io.Serializable;

/**
 * The geometry of a geocode result; only its location is read.
 */
public class Geometry implements Serializable {
    private Location location;

    public Geometry(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
