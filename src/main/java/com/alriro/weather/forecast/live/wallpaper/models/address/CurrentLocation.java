/*
 * Wraps a list of AddressLocation results behind a getter and setter; the list is null until
 * setResults assigns one.
 */
package com.alriro.weather.forecast.live.wallpaper.models.address;

import java.io.Serializable;
import java.util.ArrayList;

public class CurrentLocation implements Serializable {
    ArrayList<AddressLocation> results;

    public ArrayList<AddressLocation> getResults() {
        return results;
    }

    public void setResults(ArrayList<AddressLocation> results) {
        this.results = results;
    }
}
