/*
 * Enum with a single constant signalling that weather-news status changed.
 */
package com.alriro.weather.forecast.live.wallpaper.models;

public enum Event {
    WEATHER_NEWS_STATUS_CHANGED
}
