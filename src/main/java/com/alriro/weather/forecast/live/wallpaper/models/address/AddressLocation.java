/*
 * Gson fills both fields from the reply's keys of the same names. The component list starts empty,
 * so a reply without that key leaves it empty.
 */
package com.alriro.weather.forecast.live.wallpaper.models.address;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One result of a reverse geocode reply.
 */
public class AddressLocation implements Serializable {
    private String formatted_address;
    public ArrayList<Components> address_components = new ArrayList<>();

    public String getFormatted_address() {
        return formatted_address;
    }
}
