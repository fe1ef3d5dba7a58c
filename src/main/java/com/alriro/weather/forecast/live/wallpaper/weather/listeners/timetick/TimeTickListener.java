package com.alriro.weather.forecast.live.wallpaper.weather.listeners.timetick;

/**
 * Told each minute and when the time format changes.
 */
public interface TimeTickListener {
    void onTimeTick();
}
