/*
 * Stand-in for the maker's own helper library (com.utility), which cannot be had.
 * Called members only: logd and loge, written to android.util.Log.
 */
package com.utility;

import android.util.Log;

public class DebugLog {
    private static final String TAG = "Weather";

    public static void logd(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void loge(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void loge(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }
}
