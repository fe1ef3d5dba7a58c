/*
 * Supplies RadarView with the unit settings and the address name for the radar screen. It is built
 * with the address and coordinates, and load() must come after attachView because both of its
 * steps report to the view.
 */
package com.alriro.weather.forecast.live.wallpaper.activities.radar;

import android.content.Context;

import com.alriro.weather.forecast.live.wallpaper.base.BasePresenter;
import com.alriro.weather.forecast.live.wallpaper.models.AppSettings;
import com.alriro.weather.forecast.live.wallpaper.models.WindSpeed;
import com.alriro.weather.forecast.live.wallpaper.util.WeatherUtils;
import com.utility.DebugLog;
import com.utility.SharedPreference;

public class RadarPresenter extends BasePresenter<RadarView> {
    private Context context;
    private String address = "";
    private double latitude = 0;
    private double longitude = 0;
    private int retryCount = 0;
    private AppSettings settings;
    private String temperatureUnit = "";
    private String windSpeedUnit = "";

    /**
     * lat and lng are unboxed into primitive fields, so both must be non-null.
     */
    RadarPresenter(Context context, String address, Double lat, Double lng) {
        this.context = context;
        this.address = address;
        this.latitude = lat;
        this.longitude = lng;
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    /**
     * Settings are delivered before the address.
     */
    void load() {
        loadSettings();
        sendAddressToView();
    }

    private void sendAddressToView() {
        try {
            // A null address means no intent extras, so no callback is made. An exception from
            // reaching the view is logged, not thrown.
            if (address != null) {
                getView().onAddressChanged(address);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /*
     * Load settings
     * */
    private void loadSettings() {
        // Fahrenheit gives unit "F", and anything else gives "C".
        if (WeatherUtils.isFahrenheit(context)) {
            temperatureUnit = "F";
        } else {
            temperatureUnit = "C";
        }
        // Falls back to the Kmh name when no wind unit preference is stored.
        windSpeedUnit = SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
        settings = new AppSettings(temperatureUnit, windSpeedUnit);

        if (getView() != null) {
            getView().onSettingsLoaded(settings);
        }
    }


}
