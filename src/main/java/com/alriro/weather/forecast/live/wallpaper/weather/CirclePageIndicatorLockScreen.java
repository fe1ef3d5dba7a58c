/*
 * A lock screen page indicator that adds nothing to CirclePageIndicator and only passes its
 * constructor arguments up.
 */
package com.alriro.weather.forecast.live.wallpaper.weather;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The lock screen's page dots.
 */
public class CirclePageIndicatorLockScreen extends CirclePageIndicator {
    public CirclePageIndicatorLockScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
