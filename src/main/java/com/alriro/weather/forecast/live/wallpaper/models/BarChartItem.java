/*
 * Plain holder of one bar's progress value and its min and max bounds.
 */
package com.alriro.weather.forecast.live.wallpaper.models;

public class BarChartItem {
    public int progress = 0;
    public int progressMax = 0;
    public int min = 0;
    public int max = 0;

    /**
     * progressMax is left at 0 here.
     */
    public BarChartItem(int progress, int min, int max) {
        super();
        this.progress = progress;
        this.min = min;
        this.max = max;
    }
}
