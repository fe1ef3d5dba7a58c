/*
 * Reads each unit from its own key to set the controls. On Done it writes them back twice: once as
 * one Settings object under KEY_SETTINGS, and once as separate keys, the same keys onCreate reads.
 * It then refreshes the unit settings in WeatherConstants.
 */
package com.alriro.weather.forecast.live.wallpaper.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.alriro.weather.forecast.live.wallpaper.MainActivity;
import com.alriro.weather.forecast.live.wallpaper.R;
import com.alriro.weather.forecast.live.wallpaper.base.BaseActivity;
import com.alriro.weather.forecast.live.wallpaper.database.PreferenceHelper;
import com.alriro.weather.forecast.live.wallpaper.models.Settings;
import com.alriro.weather.forecast.live.wallpaper.weather.WeatherConstants;

/**
 * The unit settings: temperature, distance, time format, wind speed, precipitation and
 * pressure. Done stores them where the screens read them, tells the open screens, and goes back
 * (from the drawer) or opens the app on the widget's place.
 */
public class SettingActivity extends BaseActivity {
    private CompoundButton fahrenheit, kmDistance, twelveHour;
    private Spinner windSpeed, precipitation, pressure;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        fahrenheit = (CompoundButton) findViewById(R.id.tg_temperature_f);
        kmDistance = (CompoundButton) findViewById(R.id.tg_distance_km);
        twelveHour = (CompoundButton) findViewById(R.id.tg_time_12h);
        windSpeed = (Spinner) findViewById(R.id.sp_wind_speed);
        precipitation = (Spinner) findViewById(R.id.sp_precipitation);
        pressure = (Spinner) findViewById(R.id.sp_pressure);

        Settings settings = new Settings();
        // A key never stored gives null, which parses as false, so temperatures start in Celsius.
        settings.isTemperatureF = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", this));
        // Kilometres stay on unless the stored text is exactly "false", so a missing key (null)
        // means on.
        settings.isDistanceKm = !"false".equals(PreferenceHelper.getStringKey("KEY_KM_DISTANCE", this));
        settings.isTimeFormat12 = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", this));
        fahrenheit.setChecked(settings.isTemperatureF);
        kmDistance.setChecked(settings.isDistanceKm);
        twelveHour.setChecked(settings.isTimeFormat12);
        // The stored ints are spinner positions; when nothing is stored, the position comes from a
        // fresh Settings object's default.
        windSpeed.setSelection(PreferenceHelper.getIntSPR("key_wind_speed_unit", this, settings.windSpeedUnit));
        precipitation.setSelection(PreferenceHelper.getIntSPR("key_precipitation_unit", this, settings.precipitationUnit));
        pressure.setSelection(PreferenceHelper.getIntSPR("key_pressure_unit", this, settings.pressureUnit));
        findViewById(R.id.btn_done_setting).setOnClickListener(v -> save());
    }

    private void save() {
        // The unit codes are the spinner positions, so reordering a spinner's items changes what
        // every stored code means.
        Settings settings = new Settings();
        settings.isTemperatureF = fahrenheit.isChecked();
        settings.isDistanceKm = kmDistance.isChecked();
        settings.isTimeFormat12 = twelveHour.isChecked();
        settings.windSpeedUnit = windSpeed.getSelectedItemPosition();
        settings.precipitationUnit = precipitation.getSelectedItemPosition();
        settings.pressureUnit = pressure.getSelectedItemPosition();
        PreferenceHelper.saveObjectSPR(settings, "KEY_SETTINGS", this);
        PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", this);
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", String.valueOf(settings.isTemperatureF), this);
        PreferenceHelper.saveStringSPR("KEY_KM_DISTANCE", String.valueOf(settings.isDistanceKm), this);
        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", String.valueOf(settings.isTimeFormat12), this);
        PreferenceHelper.saveIntSPR("key_wind_speed_unit", settings.windSpeedUnit, this);
        PreferenceHelper.saveIntSPR("key_precipitation_unit", settings.precipitationUnit, this);
        PreferenceHelper.saveIntSPR("key_pressure_unit", settings.pressureUnit, this);
        // These run only after every key is written. apply() updates the in-memory preferences at
        // once, so anything the refreshes read from there sees the new values.
        WeatherConstants.TemperatureUnitSetting.refresh();
        WeatherConstants.DistanceUnitSetting.refresh();
        WeatherConstants.TimeFormatSetting.refresh();

        // When the extra key_resetting_unit is true, the screen only closes. Otherwise it opens
        // MainActivity on the widget's place.
        if (!getIntent().getBooleanExtra("key_resetting_unit", false)) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("KEY_LOCATION_WIDGET", getIntent().getStringExtra("KEY_LOCATION_WIDGET"));
            // True whenever the extra exists, even if its value is null.
            intent.putExtra("KEY_HAS_WIDGET", getIntent().hasExtra("KEY_LOCATION_WIDGET"));
            // CLEAR_TOP reuses a MainActivity already in the task and drops the activities above
            // it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }
}
