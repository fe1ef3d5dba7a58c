/*
 * Single callback that hands back a success flag and the reply object.
 */
package com.alriro.weather.forecast.live.wallpaper.network;

public interface ResponseCallback {
    void onResult(boolean success, Object object);
}
