package com.alriro.weather.forecast.live.wallpaper.weather;

import com.alriro.weather.forecast.live.wallpaper.network.RequestListener;

/**
 * The presenter of a weather page: holds the page it serves.
 */
public class WeatherPresenter {
    private final RequestListener page;

    public WeatherPresenter(RequestListener page) {
        this.page = page;
    }
}
