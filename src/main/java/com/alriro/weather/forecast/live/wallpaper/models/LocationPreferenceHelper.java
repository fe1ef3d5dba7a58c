/*
 * Reads and writes one integer position through PreferenceHelper under the key "POSITION".
 */
package com.alriro.weather.forecast.live.wallpaper.models;

import android.content.Context;

import com.alriro.weather.forecast.live.wallpaper.database.PreferenceHelper;

public class LocationPreferenceHelper {

    public void setLocationPosition(int position, Context context) {
        PreferenceHelper.saveIntSPR("POSITION", position, context);
    }

    /**
     * Reads the key written by setLocationPosition, so both methods must keep the same key string.
     */
    public int getLocationPosition(Context context) {
        return PreferenceHelper.getIntSPR("POSITION", context);
    }
}
