/*
 * Enum of four pressure units, each paired with a label equal to its constant name, plus a
 * display-name list builder.
 */
package com.alriro.weather.forecast.live.wallpaper.models;

import android.content.Context;

import com.alriro.weather.forecast.live.wallpaper.util.WeatherUtils;

import java.util.ArrayList;
import java.util.List;

public enum Pressure {
    mmHg("mmHg"),
    inHg("inHg"),
    hPa("hPa"),
    mbar("mbar");

    protected String value;

    Pressure(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Names come from WeatherUtils in values() order: mmHg, inHg, hPa, mbar at positions 0 to 3.
     */
    public static List<String> getList(Context context) {
        List<String> list = new ArrayList<String>();
        for (Pressure element : Pressure.values()) {
            list.add(WeatherUtils.getDisplayName(context, element));
        }
        return list;
    }
}
