package com.alriro.weather.forecast.live.wallpaper.custom;

import android.content.Context;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * The label over each point of the hourly chart: the temperature in whole degrees.
 */
public class ChartMarkerView implements IValueFormatter {

    public ChartMarkerView(Context context) {
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        return Math.round(value) + "°";
    }
}
