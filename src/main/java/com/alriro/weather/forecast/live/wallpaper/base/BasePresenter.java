/*
 * Holds one view reference between attachView and detachView. getView returns null before the view
 * is attached and after it is detached.
 */
package com.alriro.weather.forecast.live.wallpaper.base;

public abstract class BasePresenter<V extends MvpView> {
    private V view;

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
    }

    public V getView() {
        return this.view;
    }
}
