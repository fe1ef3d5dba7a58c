package com.alriro.weather.forecast.live.wallpaper.models.weather;

/**
 * One hour of hourly.data.
 */
public class DataHour extends Currently {
}
