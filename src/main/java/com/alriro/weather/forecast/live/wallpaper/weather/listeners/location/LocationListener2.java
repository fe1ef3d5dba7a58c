package com.alriro.weather.forecast.live.wallpaper.weather.listeners.location;

/**
 * Told when the current place or the list of places changes.
 */
public interface LocationListener2 {
    void onLocationChanged();

    void onLocationListChanged();
}
