package com.alriro.weather.forecast.live.wallpaper.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * The app's settings and small stored objects, over the default SharedPreferences; objects are
 * stored as Gson JSON.
 */
public class PreferenceHelper {

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** Current location, and the first run's location prompt, are on until turned off. */
    public boolean getBooleanSPR(String key, Context context) {
        return getBooleanSPR(key, context, key.equals("KEY_CURRENT_LOCATION") || key.equals("KEY_FIRT_SETTINGS"));
    }

    public boolean getBooleanSPR(String key, Context context, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public void saveBooleanSPR(String key, boolean value, Context context) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /** Null when the key was never stored. */
    public static String getStringKey(String key, Context context) {
        return prefs(context).getString(key, null);
    }

    public static void saveStringSPR(String key, String value, Context context) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static int getIntSPR(String key, Context context) {
        return getIntSPR(key, context, 0);
    }

    public static int getIntSPR(String key, Context context, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }

    public static void saveIntSPR(String key, int value, Context context) {
        prefs(context).edit().putInt(key, value).apply();
    }

    /** The stored object, or null when nothing (or nothing readable) is stored. */
    public static Object getObjectSPR(String key, Type type, Context context) {
        String json = prefs(context).getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            return new Gson().fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    public static void saveObjectSPR(Object value, String key, Context context) {
        prefs(context).edit().putString(key, new Gson().toJson(value)).apply();
    }

    /** Marks which stored weather must be fetched again (ApplicationModules.IS_NEED_UPDATE_*). */
    public static void saveKeyWeatherDataCurAllChange(Context context, int state) {
        saveIntSPR("KEY_WEATHER_DATA_CUR_ALL_CHANGE", state, context);
    }

    public static String getApiKeyFindLocation(Context context) {
        return prefs(context).getString("KEY_API_FIND_LOCATION", "");
    }

    public static void saveApiKeyFindLocation(Context context, String key) {
        saveStringSPR("KEY_API_FIND_LOCATION", key, context);
    }

    public static String getRadarType(Context context) {
        return prefs(context).getString("KEY_RADAR_TYPE", "");
    }

    public static void setRadarType(Context context, String type) {
        saveStringSPR("KEY_RADAR_TYPE", type, context);
    }

    /** The layer the page's radar preview shows: the one chosen on the radar screen, or rain. */
    public static String getRadarHomeScreenType(Context context) {
        String type = getRadarType(context);
        return type.isEmpty() ? "rain" : type;
    }

    public static String getWidgetIDUpdateDate(Context context) {
        return prefs(context).getString("KEY_WIDGET_ID_UPDATE_DATE", "");
    }

    public static void saveWidgetIDUpdateDate(Context context, String json) {
        saveStringSPR("KEY_WIDGET_ID_UPDATE_DATE", json, context);
    }
}
