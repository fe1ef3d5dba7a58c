/*
 * A marker interface that adds nothing to MvpView and is shared by BaseActivity and BaseFrameView.
 */
package com.alriro.weather.forecast.live.wallpaper.base;

public interface BaseView extends MvpView {
}
