/*
 * Holds one address component as its long name, short name and type labels, all starting empty.
 */
package com.alriro.weather.forecast.live.wallpaper.models.address;

import java.util.ArrayList;

public class Components {
    public String long_name = "";
    public String short_name = "";
    public ArrayList<String> types = new ArrayList<>();
}
