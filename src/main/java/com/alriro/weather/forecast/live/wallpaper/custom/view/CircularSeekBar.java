/*
 * Drawing depends only on max and progress, and each setter calls invalidate so the arc is
 * redrawn.
 */
package com.alriro.weather.forecast.live.wallpaper.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The sun's arc: a half circle from sunrise to sunset, filled up to the part of the day passed.
 */
public class CircularSeekBar extends View {
    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int max = 100;
    private int progress = 0;

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Gives a stroke 3 dp wide, converted to pixels for the screen's density.
        float width = 3 * getResources().getDisplayMetrics().density;
        track.setStyle(Paint.Style.STROKE);
        track.setStrokeWidth(width);
        track.setColor(Color.argb(100, 255, 255, 255));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(width);
        progressPaint.setColor(Color.rgb(242, 183, 5));
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = track.getStrokeWidth();
        // Only the upper half of the circle shows, so its diameter may be up to twice the height.
        // For example, width 300, height 100 and inset 6 give min(300, 200) − 12 = 188.
        float size = Math.min(getWidth(), getHeight() * 2) - 2 * inset;
        RectF oval = new RectF((getWidth() - size) / 2, inset, (getWidth() + size) / 2, inset + size);
        // The arc starts at 180°, the left side, and sweeps 180° clockwise over the top to the
        // right side.
        canvas.drawArc(oval, 180, 180, false, track);
        // The sweep is proportional: progress 50 of 100 gives 90°, reaching the top. Math.max(1,
        // max) keeps a max of 0 from dividing by zero.
        canvas.drawArc(oval, 180, 180f * progress / Math.max(1, max), false, progressPaint);
    }
}
