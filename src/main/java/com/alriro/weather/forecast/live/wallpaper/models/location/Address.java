/*
 * Models a stored location: formatted address text, geometry, an id, and public country and city
 * strings that start empty. It also carries two flags: isCurrentAddress, and isAdView, which is
 * reached through its accessors or the two-argument constructor.
 */
package com.alriro.weather.forecast.live.wallpaper.models.location;

import java.io.Serializable;

public class Address implements Serializable {

    private int id;
    private String formatted_address;
    private Geometry geometry;
    private boolean isAdView = false;
    /**
     * Public and written directly, unlike isAdView; both start false.
     */
    public boolean isCurrentAddress = false;
    public String country = "";
    public String city = "";

    public Address() {

    }

    /**
     * Sets only the text and the isAdView flag, so id stays 0 and geometry stays null until their
     * setters run.
     */
    public Address(String formatted_address, boolean isAdView) {
        this.formatted_address = formatted_address;
        this.isAdView = isAdView;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isAdView() {
        return isAdView;
    }

    public void setAdView(boolean isAdView) {
        this.isAdView = isAdView;
    }

    public String getFormatted_address() {
        return formatted_address;
    }

    public void setFormatted_address(String formatted_address) {
        this.formatted_address = formatted_address;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }
}
