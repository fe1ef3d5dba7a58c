/*
 * A marker interface for frame-layout views that adds nothing to BaseView.
 */
package com.alriro.weather.forecast.live.wallpaper.base;

public interface BaseFrameView extends BaseView {
}
