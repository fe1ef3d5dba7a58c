/*
 * Builds request URLs as static strings. ipFindUrl points straight at the lookup host with the
 * given key; every other method puts version, type, app id and a target service URL into one
 * query, runs it through WeatherUtils.encodeParams and appends the result as param to the api.php
 * endpoint. Each method uses its own type number: 1 in apiKeyUrl, 4 in both geocoding builders, 2
 * in forecastUrl and 5 in timeMachineUrl. The outer host of each URL can be redirected by the
 * weather.server system property.
 */
package com.alriro.weather.forecast.live.wallpaper.network;

import com.alriro.weather.forecast.live.wallpaper.util.WeatherUtils;
import com.utility.DebugLog;

import java.text.DecimalFormat;

public class UrlBuilder {

    /**
     * The servers' base URL: the setting "weather.server" when it is set (tests and the start
     * command point it at the stand-in on this machine), else the given host.
     */
    private static String server(String host) {
        String server = System.getProperty("weather.server");
        // Null and empty both fall back to host, so an unset or blank property leaves the given
        // host in place.
        return server == null || server.isEmpty() ? host : server;
    }

    public static String ipFindUrl(String apiKey) {
        // The key is appended without encoding, so an empty key gives a URL ending in auth= with
        // nothing after it.
        return server("https://ipfind.co") + "/me?auth=" + apiKey;
    }

    public static String apiKeyUrl() {
        String key = "TOH_KEY";
        StringBuilder params = new StringBuilder();
        params.append("version=1&");
        params.append("type=1");
        params.append("&app_id=");
        params.append("com.alriro.weather.forecast.live.wallpaper");
        params.append("&request=");
        // The nested URL uses the fixed host, not server(), so the property redirects only the
        // outer api.php call.
        String url = "https://ipfind.co/me?auth=" + key;
        params.append(url);
        // The whole query, nested URL included, goes through encodeParams as one string, and its
        // output becomes the single param value.
        String param = WeatherUtils.encodeParams(params.toString());
        DebugLog.loge("URL: " + params.toString());
        // trim() strips leading and trailing whitespace coming from the server setting or from the
        // encoded value.
        return (server("https://proxy.example") + "/api.php?param=" + param).trim();
    }

    public static String reverseGeocodeUrl(double lat, double lng) {
        String key = "TOH_KEY";

        // #.#### keeps up to four decimals and drops trailing zeros, so 48.856613 formats as
        // 48.8566; the replace turns a locale's decimal comma into a dot.
        DecimalFormat format = new DecimalFormat("#.####");
        String stringLat = format.format(lat).replaceAll("\\,", ".");
        String stringLng = format.format(lng).replaceAll("\\,", ".");

        StringBuilder params = new StringBuilder();
        params.append("version=1&");
        params.append("type=4");
        params.append("&app_id=");
        params.append("com.alriro.weather.forecast.live.wallpaper");
        params.append("&request=");
        final String url = "https://maps.googleapis.com/maps/api/geocode/json?"
                + "latlng=" + lat + "," + lng + "&key=" + key;
        params.append(url);
        String param = WeatherUtils.encodeParams(params.toString());
        DebugLog.loge("URL: " + params.toString());
        return (server("https://proxy.example") + "/api.php?param=" + param).trim();
    }

    public static String addressGeocodeUrl(String address) {
        // The address is encoded by encodeAddress before going after address=, and the whole query
        // is then encoded again by encodeParams.
        address = WeatherUtils.encodeAddress(address);
        String key = "TOH_KEY";
        StringBuilder params = new StringBuilder();
        params.append("version=1&");
        params.append("type=4");
        params.append("&app_id=");
        params.append("com.alriro.weather.forecast.live.wallpaper");
        params.append("&request=");
        final String url = "https://maps.googleapis.com/maps/api/geocode/json?"
                + "address=" + address + "&key=" + key;
        params.append(url);
        String param = WeatherUtils.encodeParams(params.toString());
        DebugLog.loge("URL: " + params.toString());
        return (server("https://proxy.example") + "/api.php?param=" + param).trim();
    }

    public static String forecastUrl(double lat, double lng) {
        // #.00 always gives two decimals with an optional integer part, so 10.5 formats as 10.50
        // and 0.5 as .50; commas become dots as above.
        DecimalFormat format = new DecimalFormat("#.00");
        String stringLat = format.format(lat).replaceAll("\\,", ".");
        String stringLng = format.format(lng).replaceAll("\\,", ".");
        String key = "TOH_KEY";
        StringBuilder params = new StringBuilder();
        params.append("version=1&");
        params.append("type=2");
        params.append("&app_id=");
        params.append("com.alriro.weather.forecast.live.wallpaper");
        params.append("&request=");
        // The path is the key, then latitude and longitude joined by a comma, taken from the
        // doubles by string concatenation.
        String url = "https://api.forecast.io/forecast/" + key + "/" + lat + "," + lng;
        params.append(url);
        String param = WeatherUtils.encodeParams(params.toString());
        DebugLog.loge("URL: " + params.toString());
        return (server("https://proxy.example") + "/api.php?param=" + param).trim();
    }

    public static String timeMachineUrl(double latitude, double longitude, long timestamp) {
        String key = "TOH_KEY";
        StringBuilder params = new StringBuilder();
        params.append("version=1&");
        params.append("type=5");
        params.append("&app_id=");
        params.append("com.alriro.weather.forecast.live.wallpaper");
        params.append("&request=");
        // Adds the timestamp as a third path part after the coordinates; requestWeatherHourly
        // passes its time here and also returns that time as the success tag.
        String url = "https://api.forecast.io/forecast/" + key + "/" + latitude + ","
                + longitude + "," + timestamp;
        params.append(url);
        String param = WeatherUtils.encodeParams(params.toString());
        DebugLog.loge("URL: " + params.toString());
        return (server("https://proxy.example") + "/api.php?param=" + param).trim();
    }
}
