package com.alriro.weather.forecast.live.wallpaper.weather;

/**
 * Told when the lock screen is turned on or off, and from where.
 */
public interface WeatherListener {
    void onLockStateChanged(boolean locked, String source);
}
