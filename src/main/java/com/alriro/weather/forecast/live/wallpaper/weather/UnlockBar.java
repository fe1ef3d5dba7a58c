/*
 * Paints a translucent rounded track and a white circular knob, and moves the knob by touch. Down
 * and move events set knobX and redraw, onDraw paints from knobX, and on release the position is
 * checked against the threshold before the bar resets.
 */
package com.alriro.weather.forecast.live.wallpaper.weather;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A slide-to-unlock bar: the knob follows the finger, and released past three quarters of the
 * bar it unlocks; otherwise it goes back.
 */
public class UnlockBar extends View {
    public interface UnlockListener {
        void onUnlock();
    }

    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint knob = new Paint(Paint.ANTI_ALIAS_FLAG);
    private UnlockListener listener;
    private float knobX = 0;

    public UnlockBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        track.setColor(Color.argb(80, 255, 255, 255));
        knob.setColor(Color.WHITE);
    }

    public void setOnUnlockListener(UnlockListener listener) {
        this.listener = listener;
    }

    public void reset() {
        knobX = 0;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The knob is as wide as the bar is tall, so travel is width minus height, kept at least
        // 1. For a 600 by 100 bar, travel is 500 and the unlock point is 375.
        float travel = Math.max(1, getWidth() - getHeight());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Subtracting half the height keeps the finger at the knob's centre, and the clamp
                // keeps the knob on the track.
                knobX = Math.max(0, Math.min(travel, event.getX() - getHeight() / 2f));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (knobX >= travel * 3 / 4 && listener != null) {
                    listener.onUnlock();
                }
                // The reset runs whether or not the unlock fired, so the knob returns to the start
                // either way.
                reset();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float h = getHeight();
        canvas.drawRoundRect(0, 0, getWidth(), h, h / 2, h / 2, track);
        // The knob is centred half a height past knobX, with a radius of 0.8 of half the height.
        canvas.drawCircle(knobX + h / 2, h / 2, h / 2 * 0.8f, knob);
    }
}
