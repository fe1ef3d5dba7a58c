/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which the registries here do not
 * serve. Only the members the hourly charts call; the LineChart draws its data sets as lines.
 */
package com.github.mikephil.charting.components;

public abstract class AxisBase extends ComponentBase {
    private Float axisMaximum, axisMinimum;

    public void setDrawGridLines(boolean enabled) {
    }

    public void setDrawAxisLine(boolean enabled) {
    }

    public void setGranularityEnabled(boolean enabled) {
    }

    public void setAxisMaximum(float max) {
        axisMaximum = max;
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    /** The set maximum, or the given data maximum when none was set. */
    public float getAxisMaximum(float dataMax) {
        return axisMaximum != null ? axisMaximum : dataMax;
    }

    public float getAxisMinimum(float dataMin) {
        return axisMinimum != null ? axisMinimum : dataMin;
    }
}
