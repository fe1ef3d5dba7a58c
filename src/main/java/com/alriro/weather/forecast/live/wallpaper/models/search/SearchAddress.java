/*
 * Bundles a key string with a list of search results, which starts null.
 */
package com.alriro.weather.forecast.live.wallpaper.models.search;

import java.io.Serializable;
import java.util.List;

public class SearchAddress implements Serializable {
    public String key = "";
    public List<SearchAddressEntity> results;
}
