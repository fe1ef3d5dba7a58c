/*
 * One search result: coordinates that default to 0, and address and country names that default to
 * empty.
 */
package com.alriro.weather.forecast.live.wallpaper.models.search;

import java.io.Serializable;

public class SearchAddressEntity implements Serializable {
    public double latitude = 0;
    public double longitude = 0;
    public String address_name = "";
    public String country_name = "";
}
