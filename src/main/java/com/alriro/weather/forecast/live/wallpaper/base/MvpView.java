/*
 * An empty root interface that BasePresenter uses as the bound for its view type.
 */
package com.alriro.weather.forecast.live.wallpaper.base;

public interface MvpView {
}
