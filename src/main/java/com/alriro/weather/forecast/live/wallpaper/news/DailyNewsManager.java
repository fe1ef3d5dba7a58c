/*
 * Stores the daily weather news switch as a boolean preference through PreferenceHelper. Its key
 * is not one of the two that default to on, so it reads false until set.
 */
package com.alriro.weather.forecast.live.wallpaper.news;

import android.content.Context;

import com.alriro.weather.forecast.live.wallpaper.database.PreferenceHelper;

/**
 * Whether the user wants the daily weather news.
 */
public class DailyNewsManager {
    private static final String KEY_DAILY_NEWS = "KEY_DAILY_WEATHER_NEWS";

    public static boolean isEnabled(Context context) {
        return new PreferenceHelper().getBooleanSPR(KEY_DAILY_NEWS, context);
    }

    public static void setEnabled(Context context, boolean enabled) {
        new PreferenceHelper().saveBooleanSPR(KEY_DAILY_NEWS, enabled, context);
    }
}
