package com.alriro.weather.forecast.live.wallpaper.weather.listeners.temperature;

/**
 * Told when a unit setting (temperature or distance) changes.
 */
public interface TemperatureListener {
    void onTemperatureUnitChanged();
}
