/*
 * Holds widget state in two places. One is a preference string with one JSON object per widget id,
 * of the form {"<id>": {"address_id": ..., "address_position": ...}}, which survives restarts. The
 * other is a set of static collections for refresh progress and bitmaps, which last only as long
 * as the process. Readers return an empty id or position -1 when nothing is stored. It also
 * registers and unregisters a single clock receiver for time ticks and locale changes.
 */
package com.alriro.weather.forecast.live.wallpaper.widgets;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;

import com.alriro.weather.forecast.live.wallpaper.database.PreferenceHelper;
import com.alriro.weather.forecast.live.wallpaper.receiver.ClockReceiver;
import com.utility.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WidgetStateHelper {
    public static Map<String, Bitmap> bitmapCache = new HashMap<>();
    /**
     * Maps widget id to the address being refreshed for it. An empty string means not refreshing;
     * entries are blanked rather than removed.
     */
    private static Map<Integer, String> widgetRefreshAddresses = new HashMap<>();
    public static List<String> refreshingAddressIds = new ArrayList<>();
    private static ClockReceiver clockReceiver;

    public static boolean isRefreshing(int widgetId) {
        // True only when the widget has an entry and that entry is not blank.
        return widgetRefreshAddresses.containsKey(widgetId) && !widgetRefreshAddresses.get(widgetId).isEmpty();
    }

    public static void clearRefreshing(String addressId) {
        // Every widget mapped to addressId is cleared. Replacing an existing key's value is not a
        // structural change, so the iteration is not disturbed.
        for (Map.Entry<Integer, String> entry : widgetRefreshAddresses.entrySet()) {
            if (entry.getValue().equals(addressId)) {
                widgetRefreshAddresses.put(entry.getKey(), "");
            }
        }
    }

    public static void setRefreshing(int widgetId, String addressId) {
        widgetRefreshAddresses.put(widgetId, addressId);
    }

    public static void resetState(Context context) {
        try {
            // Wipes every widget's stored address choice along with the in-memory caches.
            PreferenceHelper.saveWidgetIDUpdateDate(context, "");
            bitmapCache.clear();
            widgetRefreshAddresses.clear();

        } catch (Exception e) {
        }
    }

    /**
     * Read-modify-write of the whole JSON string. The widget's previous entry is replaced, and
     * entries for other widgets are kept. If the stored text cannot be parsed, the exception is
     * swallowed and nothing is saved.
     */
    public static void saveWidgetAddress(Context context, int widgetId, String addressId, int position) {
        try {
            String json = PreferenceHelper.getWidgetIDUpdateDate(context);
            if (json.isEmpty()) {
                json = "{}";
            }
            JSONObject jsonAll = new JSONObject(json);
            JSONObject jsonAddress = new JSONObject();
            jsonAddress.put("address_id", addressId);
            jsonAddress.put("address_position", position);
            jsonAll.put(String.valueOf(widgetId), jsonAddress);
            PreferenceHelper.saveWidgetIDUpdateDate(context, jsonAll.toString());
        } catch (Exception e) {
        }
    }

    public static String getWidgetAddressId(Context context, int widgetId) {
        try {
            String json = PreferenceHelper.getWidgetIDUpdateDate(context);
            if (json.isEmpty()) {
                json = "{}";
            }
            // Throws for an unknown widget id, which the catch turns into an empty string.
            return new JSONObject(json).getJSONObject(String.valueOf(widgetId)).getString("address_id");
        } catch (Exception e) {
            DebugLog.loge(e);
            return "";
        }
    }

    public static int getWidgetAddressPosition(Context context, int widgetId) {
        try {
            String json = PreferenceHelper.getWidgetIDUpdateDate(context);
            if (json.isEmpty()) {
                json = "{}";
            }
            // An unknown widget or unparsable JSON gives -1. WidgetNavigator maps -1 to the first
            // address when moving next and to the last when moving back.
            return new JSONObject(json).getJSONObject(String.valueOf(widgetId)).getInt("address_position");
        } catch (Exception e) {
            return -1;
        }
    }

    public static void registerClockReceiver(Context context) {
        try {
            IntentFilter filter = new IntentFilter();
            // TIME_TICK arrives once a minute and only reaches receivers registered in code, which
            // is why this receiver is not declared statically.
            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_LOCALE_CHANGED);
            clockReceiver = new ClockReceiver();
            context.registerReceiver(clockReceiver, filter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void unregisterClockReceiver(Context context) {
        try {
            // Only the instance that was registered can be unregistered
            if (clockReceiver != null) {
                context.unregisterReceiver(clockReceiver);
                clockReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
