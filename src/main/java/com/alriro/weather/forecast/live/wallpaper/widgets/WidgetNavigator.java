/*
 * Tracks which saved address each widget shows. It moves forward and backward through the app's
 * address list with wrap-around, and stores the choice per widget id through WidgetStateHelper as
 * an address id (built from latitude and longitude) plus a list position. Navigation reads the
 * stored position, picks the neighbouring entry, saves it, then asks WeatherUtils to redraw the
 * widgets so they pick up the new choice.
 */
package com.alriro.weather.forecast.live.wallpaper.widgets;

import android.content.Context;

import com.alriro.weather.forecast.live.wallpaper.util.WeatherUtils;
import com.alriro.weather.forecast.live.wallpaper.database.ApplicationModules;
import com.alriro.weather.forecast.live.wallpaper.models.location.Address;
import com.alriro.weather.forecast.live.wallpaper.models.weather.WeatherEntity;
import com.utility.DebugLog;

import java.util.List;

public class WidgetNavigator {


    /**
     * Delegates to ApplicationModules' singleton. The provider calls it from a background task, so
     * it may block.
     */
    public WeatherEntity getWeather(Context context, String addressId) {
        return ApplicationModules.getInstance().getWeatherData(context, addressId);
    }

    /**
     * Clamps the requested position into the list, for example position 5 with 3 addresses becomes
     * 2 and -1 becomes 0. It then stores that address and position for the widget and returns the
     * address. With no addresses it stores an empty id and position 0 and returns null.
     */
    public Address selectAddress(Context context, int currentPosition, int appWidgetId) {
        List<Address> addresses = ApplicationModules.getAddressList(context);
        Address address = null;
        if (!addresses.isEmpty()) {
            if (currentPosition < 0) {
                currentPosition = 0;
            }

            if (currentPosition >= addresses.size()) {
                currentPosition = addresses.size() - 1;
            }

            address = addresses.get(currentPosition);
            // The stored id is derived from the address coordinates, so it matches the id the
            // provider builds when it loads weather for the same address.
            WidgetStateHelper.saveWidgetAddress(context, appWidgetId, WeatherUtils.createAddressId(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng()), currentPosition);
        } else {
            WidgetStateHelper.saveWidgetAddress(context, appWidgetId, "", 0);

        }

        return address;
    }


    /**
     * Advances by one and wraps to the first address. With 3 addresses, stored position 2 goes to
     * 0. A stale position past the end also goes to 0. Position -1, which is returned when nothing
     * is stored, increments to 0.
     */
    public void nextAddress(Context context, int widgetId) {
        List<Address> addresses = ApplicationModules.getAddressList(context);
        int currentPosition = WidgetStateHelper.getWidgetAddressPosition(context, widgetId);
        DebugLog.logd("[" + widgetId + "]: " + currentPosition);
        Address address = null;
        if (!addresses.isEmpty()) {
            if (currentPosition >= addresses.size() - 1) {
                address = addresses.get(0);
                WidgetStateHelper.saveWidgetAddress(context, widgetId, WeatherUtils.createAddressId(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng()), 0);
            } else {
                currentPosition++;
                address = addresses.get(currentPosition);
                WidgetStateHelper.saveWidgetAddress(context, widgetId, WeatherUtils.createAddressId(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng()), currentPosition);
            }
        }

        // Redraws even when the list is empty and nothing was saved.
        WeatherUtils.updateWidgets(context);
        DebugLog.logd("-> [" + widgetId + "]: " + WidgetStateHelper.getWidgetAddressPosition(context, widgetId));
    }

    /**
     * Steps back by one and wraps to the last address. With 3 addresses, position 0 goes to 2. A
     * missing position (-1) or a stale one past the end (for example 5) also goes to 2.
     */
    public void previousAddress(Context context, int widgetId) {
        List<Address> addresses = ApplicationModules.getAddressList(context);
        int currentPosition = WidgetStateHelper.getWidgetAddressPosition(context, widgetId);
        DebugLog.logd("[" + widgetId + "]: " + currentPosition);
        Address address = null;
        if (!addresses.isEmpty()) {
            if (currentPosition <= 0 || currentPosition > addresses.size() - 1) {
                address = addresses.get(addresses.size() - 1);
                WidgetStateHelper.saveWidgetAddress(context, widgetId, WeatherUtils.createAddressId(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng()), addresses.size() - 1);
            } else {
                currentPosition--;
                address = addresses.get(currentPosition);
                WidgetStateHelper.saveWidgetAddress(context, widgetId, WeatherUtils.createAddressId(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng()), currentPosition);
            }
        }

        WeatherUtils.updateWidgets(context);
        DebugLog.logd("-> [" + widgetId + "]: " + WidgetStateHelper.getWidgetAddressPosition(context, widgetId));
    }
}
