/*
 * Adds nothing to ViewPager; the two-argument constructor is what lets layouts inflate it.
 */
package com.alriro.weather.forecast.live.wallpaper.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the location pages.
 */
public class CustomViewPager extends ViewPager {
    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
