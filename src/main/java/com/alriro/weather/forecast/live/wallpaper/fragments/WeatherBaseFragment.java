/*
 * Base fragment for the weather screens. It registers with the time-format, temperature-unit and
 * distance-unit settings while alive and reads the matching preferences as booleans. It routes
 * setting changes to overridable redraw hooks, in a fixed order.
 */
package com.alriro.weather.forecast.live.wallpaper.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alriro.weather.forecast.live.wallpaper.MainActivity;
import com.alriro.weather.forecast.live.wallpaper.base.BaseActivity;
import com.alriro.weather.forecast.live.wallpaper.database.PreferenceHelper;
import com.alriro.weather.forecast.live.wallpaper.network.RequestListener;
import com.alriro.weather.forecast.live.wallpaper.network.RequestType;
import com.alriro.weather.forecast.live.wallpaper.weather.WeatherConstants;
import com.alriro.weather.forecast.live.wallpaper.weather.WeatherPresenter;
import com.alriro.weather.forecast.live.wallpaper.weather.listeners.location.LocationListener2;
import com.alriro.weather.forecast.live.wallpaper.weather.listeners.temperature.TemperatureListener;
import com.alriro.weather.forecast.live.wallpaper.weather.listeners.timetick.TimeTickListener;

/**
 * The request callbacks and the hooks here are no-ops, so subclasses override only the events they need. The subclass
 * overrides call super first.
 */
public class WeatherBaseFragment extends Fragment implements Response.ErrorListener, RequestListener, TimeTickListener, TemperatureListener, LocationListener2 {
    private WeatherPresenter weatherPresenter;

    /**
     * Captured once, when the fragment is constructed, from MainActivity's static accessor.
     */
    public MainActivity mainActivity = MainActivity.getInstance();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The three setting registrations are undone in onDestroy, so this fragment receives
        // setting callbacks only between onCreate and onDestroy.
        weatherPresenter = new WeatherPresenter(this);
        WeatherConstants.TimeFormatSetting.register(this);
        WeatherConstants.TemperatureUnitSetting.register(this);
        WeatherConstants.DistanceUnitSetting.register(this);
    }

    @Override
    public void onDestroy() {
        WeatherConstants.TimeFormatSetting.unregister(this);
        WeatherConstants.TemperatureUnitSetting.unregister(this);
        WeatherConstants.DistanceUnitSetting.unregister(this);
        super.onDestroy();
    }

    @Override
    public Context getContext() {
        // Returns the activity BaseActivity reports as current rather than the host of this
        // fragment, so callers get a context even when the fragment is not attached.
        return BaseActivity.getCurrentActivity();
    }

    public boolean is12HourFormat() {
        // The preference is stored as a string; only "true", in any letter case, gives true, and a
        // missing or other value gives false.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", getContext()));
    }

    public boolean isFahrenheit() {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", getContext()));
    }

    public boolean isKmDistance() {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_KM_DISTANCE", getContext()));
    }

    public void showToast(String msg) {
        // Concatenating with "" turns a null message into the text "null" instead of failing.
        Toast.makeText(MainActivity.getInstance(), "" + msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onSuccess(RequestType requestType, String data, String tag) {

    }

    @Override
    public void onFailure(RequestType requestType, int statusCode, String error) {

    }

    @Override
    public void onLocationChanged() {

    }

    /**
     * A unit changed (temperature or distance): the page redraws its values and the drawer its
     * toggles, through the hooks below.
     */
    @Override
    public void onTemperatureUnitChanged() {
        // Page values are redrawn first, then the drawer toggles are synced; subclasses override
        // whichever hooks apply.
        updateTemperatureDisplay();
        updateSecondaryValues();
        syncTemperatureToggle();
        syncDistanceToggle();
    }

    @Override
    public void onLocationListChanged() {

    }

    /**
     * A minute passed or the time format changed: the page redraws its times and the drawer its
     * toggle.
     */
    @Override
    public void onTimeTick() {
        // Runs on each tick and on a time-format change: the time label, then sun times, then the
        // time-format toggle.
        updateTimeLabel();
        updateSunTimes();
        syncTimeFormatToggle();
    }

    public void updateTemperatureDisplay() {
    }

    public void updateSecondaryValues() {
    }

    public void updateSunTimes() {
    }

    public void updateTimeLabel() {
    }

    public void syncTemperatureToggle() {
    }

    public void syncDistanceToggle() {
    }

    public void syncTimeFormatToggle() {
    }
}
