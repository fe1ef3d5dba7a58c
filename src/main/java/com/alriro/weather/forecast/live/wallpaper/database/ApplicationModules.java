package com.alriro.weather.forecast.live.wallpaper.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.alriro.weather.forecast.live.wallpaper.models.location.Address;
import com.alriro.weather.forecast.live.wallpaper.models.weather.WeatherEntity;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The weather cache, by place ("lat,lng") and by place and day ("lat,lng,time" for a day's
 * hours), and the list of pages: the current location first when it is on, then the saved
 * places.
 */
public class ApplicationModules {
    public static final int IS_NEED_UPDATE_CURRENT = 1;

    private static final String WEATHER_PREFIX = "KEY_WEATHER_DATA_";
    private static final String HOURLY_PREFIX = "KEY_HOURLY_WEATHER_DATA_";
    private static final ApplicationModules INSTANCE = new ApplicationModules();

    public static ApplicationModules getInstance() {
        return INSTANCE;
    }

    public WeatherEntity getWeatherData(Context context, String key) {
        return (WeatherEntity) PreferenceHelper.getObjectSPR(WEATHER_PREFIX + key, new TypeToken<WeatherEntity>() {
        }.getType(), context);
    }

    public void saveWeatherData(Context context, String key, WeatherEntity entity) {
        PreferenceHelper.saveObjectSPR(entity, WEATHER_PREFIX + key, context);
    }

    public WeatherEntity getHourlyWeatherData(Context context, String placeAndTime) {
        return (WeatherEntity) PreferenceHelper.getObjectSPR(HOURLY_PREFIX + placeAndTime, new TypeToken<WeatherEntity>() {
        }.getType(), context);
    }

    public void saveHourlyWeatherData(Context context, String placeAndTime, WeatherEntity entity) {
        PreferenceHelper.saveObjectSPR(entity, HOURLY_PREFIX + placeAndTime, context);
    }

    /** Drops the cached hours of days that ended more than a day ago. */
    public void clearOldDataOfHourlyWeather(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        long oldest = System.currentTimeMillis() / 1000 - 2 * 24 * 60 * 60;
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : prefs.getAll().keySet()) {
            if (key.startsWith(HOURLY_PREFIX)) {
                try {
                    if (Long.parseLong(key.substring(key.lastIndexOf(',') + 1)) < oldest) {
                        editor.remove(key);
                    }
                } catch (NumberFormatException e) {
                    editor.remove(key);
                }
            }
        }
        editor.apply();
    }

    /** The stored current location, or null. */
    public static Address getCurrentAddress(Context context) {
        return (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", new TypeToken<Address>() {
        }.getType(), context);
    }

    /**
     * Never null. With current location on, its entry comes first: the stored one, or one with
     * no geometry yet, which tells the callers to locate.
     */
    public static List<Address> getAddressList(Context context) {
        List<Address> addresses = new ArrayList<>();
        if (new PreferenceHelper().getBooleanSPR("KEY_CURRENT_LOCATION", context)) {
            Address current = getCurrentAddress(context);
            if (current == null) {
                current = new Address();
                current.setFormatted_address("");
            }
            current.isCurrentAddress = true;
            addresses.add(current);
        }
        List<Address> saved = Preference.getAddressList(context);
        if (saved != null) {
            addresses.addAll(saved);
        }
        return addresses;
    }
}
