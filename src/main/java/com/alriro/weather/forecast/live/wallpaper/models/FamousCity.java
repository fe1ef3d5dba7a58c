/*
 * Serializable record of a named place with its coordinates and a selection flag; every string
 * starts empty and coordinates start at 0.
 */
package com.alriro.weather.forecast.live.wallpaper.models;

import java.io.Serializable;

public class FamousCity implements Serializable {

    public String address_name = "";
    public String search_name = "";
    public String city_name = "";
    public String country_name = "";
    public double latitude = 0;
    public double longitude = 0;

    public boolean selected = false;

    public FamousCity() {
        super();
    }


}
