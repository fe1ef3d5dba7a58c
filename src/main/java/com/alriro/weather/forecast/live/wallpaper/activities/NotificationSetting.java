/*
 * Shows two toggles, for the ongoing and the daily notification, sets each from its stored value,
 * and writes every change back at once; the back button only closes the screen. The two values are
 * stored differently, one as a boolean and one as a string, so any reader must use the matching
 * getter.
 */
package com.alriro.weather.forecast.live.wallpaper.activities;

import android.os.Bundle;
import android.widget.CompoundButton;

import com.alriro.weather.forecast.live.wallpaper.R;
import com.alriro.weather.forecast.live.wallpaper.base.BaseActivity;
import com.alriro.weather.forecast.live.wallpaper.database.PreferenceHelper;

/**
 * The notification choices the drawer offers, stored under the drawer's keys: the drawer's
 * toggles take them up, and schedule or cancel, when it shows again.
 */
public class NotificationSetting extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_setting);
        final PreferenceHelper preferenceHelper = new PreferenceHelper();
        CompoundButton ongoing = (CompoundButton) findViewById(R.id.tg_ongoing_notification);
        // The one-argument getter defaults to false for this key, since only KEY_CURRENT_LOCATION
        // and KEY_FIRT_SETTINGS default to true, so the ongoing notification starts off.
        ongoing.setChecked(preferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this));
        ongoing.setOnCheckedChangeListener((button, checked) ->
                preferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", checked, this));
        CompoundButton daily = (CompoundButton) findViewById(R.id.tg_daily_notification);
        // Stored as the text "true" or "false"; a key never stored gives null, and
        // parseBoolean(null) is false, so the daily notification also starts off.
        daily.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", this)));
        daily.setOnCheckedChangeListener((button, checked) ->
                PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", String.valueOf(checked), this));
        findViewById(R.id.iv_back_notification_setting).setOnClickListener(v -> finish());
    }
}
