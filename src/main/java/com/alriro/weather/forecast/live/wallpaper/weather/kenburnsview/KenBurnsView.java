/*
 * An image view that sets CENTER_CROP when it is built, so its picture is scaled to cover the
 * whole view, keeps its aspect ratio and has the overflow cropped.
 */
package com.alriro.weather.forecast.live.wallpaper.weather.kenburnsview;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The lock screen's background picture, filling the screen.
 */
public class KenBurnsView extends AppCompatImageView {
    public KenBurnsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ImageView.ScaleType.CENTER_CROP);
    }
}
