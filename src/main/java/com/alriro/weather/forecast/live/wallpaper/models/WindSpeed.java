/*
 * Enum of five wind-speed units, each storing a label identical to its constant name.
 */
package com.alriro.weather.forecast.live.wallpaper.models;

import android.content.Context;

import com.alriro.weather.forecast.live.wallpaper.util.WeatherUtils;

import java.util.ArrayList;
import java.util.List;

public enum WindSpeed {
    Mph("Mph"),
    Kmh("Kmh"),
    Ms("Ms"),
    Knot("Knot"),
    Fts("Fts");

    protected String value;

    /**
     * The label is set once here and read back through getValue.
     */
    WindSpeed(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Returns a fresh list each call, with display names ordered Mph, Kmh, Ms, Knot, Fts to match
     * values().
     */
    public static List<String> getList(Context context) {
        List<String> list = new ArrayList<String>();
        for (WindSpeed element : WindSpeed.values()) {
            list.add(WeatherUtils
                    .getDisplayName(context, element));
        }
        return list;
    }

}
