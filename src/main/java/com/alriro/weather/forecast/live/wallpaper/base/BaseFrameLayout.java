/*
 * A base FrameLayout for custom views. When it is built with a BaseActivity context, it stores
 * that activity and calls its onViewAttached hook. Subclasses supply setup.
 */
package com.alriro.weather.forecast.live.wallpaper.base;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class BaseFrameLayout extends FrameLayout implements BaseFrameView {
    private BaseActivity baseActivity;

    protected abstract void setup();

    public BaseFrameLayout(Context context) {
        super(context);
        attachToActivity(context);
    }

    /**
     * With any other context baseActivity stays null, so getBaseActivity returns null.
     */
    private void attachToActivity(Context context) {
        if (context instanceof BaseActivity) {
            this.baseActivity = (BaseActivity) context;
            this.baseActivity.onViewAttached();
        }
    }

    public BaseActivity getBaseActivity() {
        return this.baseActivity;
    }
}
