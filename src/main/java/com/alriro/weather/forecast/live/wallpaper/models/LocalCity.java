/*
 * Serializable city record with name fields, numeric coordinates and a selected flag; fields are
 * public and default to empty strings, 0 and false.
 */
package com.alriro.weather.forecast.live.wallpaper.models;

import java.io.Serializable;

public class LocalCity implements Serializable {

    public String address_name = "";
    public String search_name = "";
    public String city_name = "";
    public String country_name = "";
    public double latitude = 0;
    public double longitude = 0;

    public boolean selected = false;

    public LocalCity() {
        super();
    }


}
