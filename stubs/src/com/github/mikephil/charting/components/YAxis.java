/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which the registries here do not
 * serve. Only the members the hourly charts call; the LineChart draws its data sets as lines.
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum AxisDependency {LEFT, RIGHT}

    public void setDrawZeroLine(boolean enabled) {
    }
}
