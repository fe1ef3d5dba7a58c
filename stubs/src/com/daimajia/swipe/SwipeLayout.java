/*
 * Stand-in for com.daimajia.swipe.SwipeLayout (not served by the registries here).
 * The members the lock screen calls: a layout whose top child is dragged sideways from an enabled
 * edge; released past a third of the width it reports onOpen, else it slides back and reports
 * onClose. Listeners hear every step.
 */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeLayout extends FrameLayout {

    public enum ShowMode {LayDown, PullOut}

    public enum DragEdge {Left, Top, Right, Bottom}

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private final List<SwipeListener> listeners = new ArrayList<>();
    private final int touchSlop;
    private boolean leftSwipeEnabled, rightSwipeEnabled;
    private float downX;
    private boolean dragging;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Ignored here; in the library the show mode picks how the hidden view is revealed.
     */
    public void setShowMode(ShowMode mode) {
    }

    /**
     * Nothing is registered here, so only the last child ever moves; the library reveals this view
     * from that edge.
     */
    public void addDrag(DragEdge edge, View child) {
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    public void setLeftSwipeEnabled(boolean enabled) {
        leftSwipeEnabled = enabled;
    }

    public void setRightSwipeEnabled(boolean enabled) {
        rightSwipeEnabled = enabled;
    }

    public void setTopSwipeEnabled(boolean enabled) {
    }

    public void setBottomSwipeEnabled(boolean enabled) {
    }

    /** The surface is the last child, drawn on top. */
    private View surface() {
        return getChildAt(getChildCount() - 1);
    }

    /** How far a horizontal move of dx may drag the surface, given the enabled edges. */
    private int allowedOffset(float dx) {
        if (dx > 0 && leftSwipeEnabled || dx < 0 && rightSwipeEnabled) {
            return (int) dx;
        }
        return 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(allowedOffset(event.getX() - downX)) > touchSlop) {
            dragging = true;
            for (SwipeListener listener : listeners) listener.onStartOpen(this);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View surface = surface();
        if (surface == null) {
            return false;
        }
        int offset = allowedOffset(event.getX() - downX);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                surface.setTranslationX(offset);
                for (SwipeListener listener : listeners) listener.onUpdate(this, offset, 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                for (SwipeListener listener : listeners) listener.onHandRelease(this, offset, 0);
                // The library settles with animation at the edge view's size and weighs release
                // speed; this stub jumps to the full width once the offset passes a third, e.g.
                // over 360 px of 1080.
                if (getWidth() > 0 && Math.abs(offset) * 3 > getWidth()) {
                    surface.setTranslationX(offset > 0 ? getWidth() : -getWidth());
                    for (SwipeListener listener : listeners) listener.onOpen(this);
                } else {
                    for (SwipeListener listener : listeners) listener.onStartClose(this);
                    surface.setTranslationX(0);
                    for (SwipeListener listener : listeners) listener.onClose(this);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
