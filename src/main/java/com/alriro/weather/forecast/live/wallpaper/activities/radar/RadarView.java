/*
 * View contract RadarPresenter drives: layer selection, plus delivery of the loaded unit settings
 * and the address name.
 */
package com.alriro.weather.forecast.live.wallpaper.activities.radar;

import com.alriro.weather.forecast.live.wallpaper.base.MvpView;
import com.alriro.weather.forecast.live.wallpaper.models.AppSettings;

public interface RadarView extends RadarTypeListener, MvpView {
    void onSettingsLoaded(AppSettings settings);

    void onAddressChanged(String address);
}
