/*
 * Enum of precipitation units, each carrying a short label, with a helper that builds display
 * names.
 */
package com.alriro.weather.forecast.live.wallpaper.models;

import android.content.Context;

import com.alriro.weather.forecast.live.wallpaper.util.WeatherUtils;

import java.util.ArrayList;
import java.util.List;

public enum Precipitation {
    mm("mm"),
    in("in");

    protected String value;

    Precipitation(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Builds one display name per constant in declaration order, so position 0 is mm and position
     * 1 is in.
     */
    public static List<String> getList(Context context) {
        List<String> list = new ArrayList<String>();
        for (Precipitation element : Precipitation.values()) {
            list.add(WeatherUtils.getDisplayName(context, element));
        }
        return list;
    }
}
