package com.alriro.weather.forecast.live.wallpaper.util.radar;

import android.content.Context;

import com.alriro.weather.forecast.live.wallpaper.R;
import com.alriro.weather.forecast.live.wallpaper.util.WeatherUtils;

/**
 * The radar page's layers: their titles, the overlay names the page knows, and the unit the page
 * shows a layer in.
 */
public class RadarHelper {
    public static final String defaultLayer = "rain";

    public static String getLayerTitle(Context context, String type) {
        switch (toOverlayName(type)) {
            case "wind":
                return context.getString(R.string.radar_wind);
            case "temp":
                return context.getString(R.string.radar_temperature);
            case "clouds":
                return context.getString(R.string.radar_clouds);
            case "pressure":
                return context.getString(R.string.radar_pressure);
            default:
                return context.getString(R.string.radar_rain);
        }
    }

    /** The page's overlay name of a layer type; an unknown or empty type is the default layer. */
    public static String toOverlayName(String type) {
        switch (type == null ? "" : type) {
            case "wind":
            case "temp":
            case "clouds":
            case "pressure":
                return type;
            default:
                return defaultLayer;
        }
    }

    /** The unit the page shows the layer in, in the user's units; "" when the layer has none. */
    public static String getMetricValue(Context context, String type) {
        switch (toOverlayName(type)) {
            case "temp":
                return WeatherUtils.isFahrenheit(context) ? "°F" : "°C";
            case "rain":
                return "mm";
            default:
                return "";
        }
    }

    /** The layer's unit as a query tail for the page's URL; "" when the layer has none. */
    public static String getLayerUrlParams(Context context, String type) {
        String metric = getMetricValue(context, type);
        return metric.isEmpty() ? "" : "&metric=" + metric;
    }
}
