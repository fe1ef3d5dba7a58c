/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which the registries here do not
 * serve. Only the members the hourly charts call; the LineChart draws its data sets as lines.
 */
package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

public class Entry {
    private final float x, y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Entry(float x, float y, Drawable icon) {
        this(x, y);
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
