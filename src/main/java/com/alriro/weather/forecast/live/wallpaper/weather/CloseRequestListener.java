/*
 * A callback with a single method that takes no arguments and signals a close request.
 */
package com.alriro.weather.forecast.live.wallpaper.weather;

public interface CloseRequestListener {
    void onCloseRequested();
}
