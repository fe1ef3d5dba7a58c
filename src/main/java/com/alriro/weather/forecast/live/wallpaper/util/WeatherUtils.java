/*
 * Static helpers with no state of their own beyond two constant tables: the provider classes whose
 * widgets updateWidgets redraws, and the sixteen compass names that getWindDirection indexes.
 * Conversions take the forecast's units and return doubles or DecimalFormat strings. The date
 * helpers take milliseconds, so forecast seconds are multiplied by 1000 first. Settings come from
 * PreferenceHelper, and the list of pages from ApplicationModules.
 */
package com.alriro.weather.forecast.live.wallpaper.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebStorage;
import android.widget.ImageView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alriro.weather.forecast.live.wallpaper.R;
import com.alriro.weather.forecast.live.wallpaper.database.ApplicationModules;
import com.alriro.weather.forecast.live.wallpaper.database.PreferenceHelper;
import com.alriro.weather.forecast.live.wallpaper.models.location.Address;
import com.alriro.weather.forecast.live.wallpaper.models.weather.WeatherEntity;
import com.alriro.weather.forecast.live.wallpaper.widgets.KWidgetProvider;
import com.alriro.weather.forecast.live.wallpaper.widgets.NewWidgetProviderTrans;
import com.alriro.weather.forecast.live.wallpaper.widgets.WidgetProvider;
import com.alriro.weather.forecast.live.wallpaper.widgets.WidgetProviderTrans;
import com.alriro.weather.forecast.live.wallpaper.widgets.WidgetStateHelper;
import com.google.gson.Gson;
import com.utility.DebugLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Shared helpers: the server protocol's encoding and parsing, unit conversions (the forecast
 * comes in °F, mph, inches per hour and hPa), icons, widgets and system checks.
 */
public class WeatherUtils {
    /** The request code MainActivity handles for the lock screen's overlay permission. */
    public static final int REQUEST_OVERLAY_LOCK_SCREEN = 1102;

    /**
     * Each class is looked up as a ComponentName; a provider with no widgets placed is skipped.
     */
    private static final Class<?>[] WIDGET_PROVIDERS = {WidgetProvider.class, WidgetProviderTrans.class,
            NewWidgetProviderTrans.class, KWidgetProvider.class};

    /**
     * Sixteen names, 22.5 degrees apart, starting at north and going clockwise; the index that
     * getWindDirection computes relies on this order.
     */
    private static final String[] WIND_DIRECTIONS = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE",
            "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};

    /** The whole parameter string, URL-encoded so that it travels as one query value. */
    public static String encodeParams(String params) {
        // For example, "a=1&b=2" becomes "a%3D1%26b%3D2", so the receiving side sees a single
        // value.
        return urlEncode(params);
    }

    public static String encodeAddress(String address) {
        // URLEncoder turns a space into "+" rather than "%20".
        return urlEncode(address);
    }

    private static String urlEncode(String text) {
        try {
            // Java must support UTF-8, so this catch does not fire in practice; it is rethrown
            // unchecked so callers need no throws clause.
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The forecast in the reply, or null when it cannot be read. */
    public static WeatherEntity parseWeather(String json) {
        try {
            // Gson matches fields by name: keys missing from the reply keep the field defaults,
            // extra keys are ignored, and malformed JSON throws, which is caught here.
            return new Gson().fromJson(json, WeatherEntity.class);
        } catch (Exception e) {
            return null;
        }
    }

    /** Formats a time in milliseconds with the pattern, in the device's time zone. */
    public static String formatTime(long millis, String pattern) {
        // A new SimpleDateFormat is made on each call because one instance must not be shared
        // across threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static String formatDate(long millis, String timeZoneId, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        // A null id keeps the device's zone; an id TimeZone does not know falls back to GMT.
        if (timeZoneId != null) {
            format.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        }
        return format.format(new Date(millis));
    }

    /** A forecast time in Unix seconds, with the pattern, in the device's time zone. */
    public static String formatDate(long seconds, String pattern, Context context) {
        // For example, 1,500,000,000 seconds becomes 1,500,000,000,000 milliseconds before
        // formatting.
        return formatTime(seconds * 1000L, pattern);
    }

    /** The weekday of a forecast time in Unix seconds, in the place's time zone. */
    public static String getDayName(long seconds, String timeZoneId, Context context) {
        // "EEEE" gives the full weekday name in the device's locale.
        return formatDate(seconds * 1000L, timeZoneId, "EEEE");
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService may return null, and that counts as offline; a network that is still
        // connecting also counts as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isFahrenheit(Context context) {
        // Stored as the text "true" or "false"; parseBoolean gives false for null or any other
        // text, so °C is used until the setting is saved.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
    }

    public static boolean isFullAddressEnabled(Context context) {
        // This key is not one of the two that default to on, so full addresses stay off until set.
        return new PreferenceHelper().getBooleanSPR("KEY_FULL_ADDRESS", context);
    }

    public static double toCelsius(double fahrenheit) {
        // For example, 50°F gives (50 - 32) * 5 / 9 = 10°C, computed in double.
        return (fahrenheit - 32) * 5 / 9;
    }

    public static double toKilometersPerHour(double mph) {
        // For example, 10 mph gives 16.09 km/h.
        return mph * 1.609344;
    }

    public static double toMetersPerSecond(double mph) {
        // For example, 10 mph gives 4.47 m/s.
        return mph * 0.44704;
    }

    public static double toMillimeters(double inches) {
        // For example, 0.1 inches per hour gives 2.54 mm per hour.
        return inches * 25.4;
    }

    public static String toHectopascal(double hpa) {
        // Hectopascals and millibars are the same unit, so this and toMbar return the same text.
        // "#.#" drops a trailing zero and rounds half-even: 1013.0 gives "1013" and 1013.25 gives
        // "1013.2", with the locale's decimal separator.
        return new DecimalFormat("#.#").format(hpa);
    }

    public static String toMmHg(double hpa) {
        // For example, 1013.25 hPa times 0.750062 gives 760.0003, shown as "760".
        return new DecimalFormat("#.#").format(hpa * 0.750062);
    }

    /**
     * For example, 1013.25 hPa gives "1" and 1520 hPa gives "1.5".
     */
    public static String toAtm(double hpa) {
        return new DecimalFormat("#.###").format(hpa / 1013.25);
    }

    public static String toMbar(double hpa) {
        return new DecimalFormat("#.#").format(hpa);
    }

    public static String getDisplayName(Context context, Enum<?> unit) {
        // Returns the constant's Java name, not a localized label; the context is not used.
        return unit.name();
    }

    /** The summary as the forecast gives it; the app ships its texts in English only. */
    public static String translateSummary(String summary, Context context) {
        return summary == null ? "" : summary;
    }

    /** The 16-point compass name of a bearing in degrees. */
    public static String getWindDirection(double bearing, Context context) {
        // The double modulo maps negative bearings into 0 to 360 before dividing. For example, -10
        // becomes 350, and 350 / 22.5 = 15.56 rounds to 16, which % 16 wraps to 0, "N"; 200 / 22.5
        // = 8.89 rounds to 9, "SSW".
        int index = (int) Math.round(((bearing % 360) + 360) % 360 / 22.5) % 16;
        return WIND_DIRECTIONS[index];
    }

    /** The icon of a forecast icon name; an unknown or empty name gives the clear-day icon. */
    public static int getWeatherIcon(String icon) {
        // A switch on a null String throws NullPointerException, so null is turned into "" first.
        // Sleet shares the snow icon.
        switch (icon == null ? "" : icon) {
            case "clear-night":
                return R.drawable.ic_clear_night;
            case "rain":
                return R.drawable.ic_rain;
            case "snow":
            case "sleet":
                return R.drawable.ic_snow;
            case "wind":
                return R.drawable.ic_wind;
            case "fog":
                return R.drawable.ic_fog;
            case "cloudy":
                return R.drawable.ic_cloudy;
            case "partly-cloudy-day":
                return R.drawable.ic_partly_cloudy_day;
            case "partly-cloudy-night":
                return R.drawable.ic_partly_cloudy_night;
            default:
                return R.drawable.ic_clear_day;
        }
    }

    /** The background picture of a forecast icon name. */
    public static int getBackgroundResource(String icon) {
        // The same null guard applies here; both night names share one picture, and clear-day or
        // an unknown name falls to the default.
        switch (icon == null ? "" : icon) {
            case "clear-night":
            case "partly-cloudy-night":
                return R.drawable.bg_night;
            case "rain":
                return R.drawable.bg_rain;
            case "snow":
            case "sleet":
                return R.drawable.bg_snow;
            case "fog":
            case "cloudy":
            case "wind":
                return R.drawable.bg_cloudy;
            case "partly-cloudy-day":
                return R.drawable.partly_cloudy_day_widget_bg;
            default:
                return R.drawable.bg1;
        }
    }

    public static String createAddressId(double lat, double lng) {
        // Uses Double's text form, so 10.0 gives "10.0" and an id only matches one built from the
        // same double values.
        return lat + "," + lng;
    }

    /** The page whose place has this id, or null. */
    public static Address getAddressById(Context context, String id) {
        // The list includes the current-location entry; an entry without geometry, such as a
        // current location that has not been found yet, is skipped, and the first match wins.
        for (Address address : ApplicationModules.getAddressList(context)) {
            if (address.getGeometry() != null && createAddressId(address.getGeometry().getLocation().getLat(),
                    address.getGeometry().getLocation().getLng()).equals(id)) {
                return address;
            }
        }
        return null;
    }

    /** Redraws every widget of the four providers. */
    public static void updateWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        for (Class<?> provider : WIDGET_PROVIDERS) {
            int[] ids = manager.getAppWidgetIds(new ComponentName(context, provider));
            if (ids != null && ids.length > 0) {
                // An explicit intent to the provider class, with the ids in EXTRA_APPWIDGET_IDS,
                // makes AppWidgetProvider run onUpdate for just those widgets.
                Intent intent = new Intent(context, provider);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                context.sendBroadcast(intent);
            }
        }
    }

    public static void clearWidgetCache() {
        WidgetStateHelper.bitmapCache.clear();
    }

    public static void clearRadarCache(Context context) {
        // Clears Web Storage for every origin in the app's WebViews, not only the radar page; the
        // context is not used.
        WebStorage.getInstance().deleteAllData();
    }

    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE means no limit. Since Android 8.0 this returns only the caller's own
        // services, which is enough for checking the app's own classes.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Compares fully qualified class names.
            if (serviceClass.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** True when a location provider is on. */
    public static boolean isLocationServiceReady(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either the GPS provider or the network provider being on counts.
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static boolean hasOverlayPermission(Context context) {
        // Below Android 6.0 the overlay permission is granted at install, so it counts as held.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public static void openOverlaySettings(Activity activity) {
        // Does nothing below Android 6.0, where the permission is already held; the user's return
        // arrives in onActivityResult with REQUEST_OVERLAY_LOCK_SCREEN.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName())), REQUEST_OVERLAY_LOCK_SCREEN);
        }
    }

    /** The lock screen draws over other apps, so it needs the overlay permission. */
    public static boolean canShowLockScreen(Context context) {
        return hasOverlayPermission(context);
    }

    public static void onLockScreenSkipped(Context context) {
        DebugLog.logd("lock screen not shown");
    }

    /** Remembers whether the app's own window is in front, for the overlays that check it. */
    public static void setOverlayVisible(Context context, boolean visible) {
        // This key is not one of those that default to on, so it reads false until first saved.
        new PreferenceHelper().saveBooleanSPR("KEY_OVERLAY_VISIBLE", visible, context);
    }

    public static void showOverlayHint(Activity activity) {
        Toast.makeText(activity, R.string.lbl_overlay_permission_granted, Toast.LENGTH_LONG).show();
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** Shows the color alone: no picture, the color as the background. */
    public static void applyBackgroundColor(Context context, int colorRes, ImageView imageView) {
        // The drawable is cleared first; otherwise the old picture would cover the new background
        // color.
        imageView.setImageDrawable(null);
        imageView.setBackgroundColor(ContextCompat.getColor(context, colorRes));
    }

    public static MaterialDialog createLoadingDialog(Context context) {
        // Shows an indeterminate spinner; because it cannot be cancelled, the caller must dismiss
        // it.
        return new MaterialDialog.Builder(context)
                .content(R.string.alert_detecting_data)
                .progress(true, 0)
                .cancelable(false)
                .build();
    }

    /** Sizes the dialog holding the view: a percentage of the screen's width, and the height given. */
    public static void setDialogSize(Context context, View view, int widthPercent, int height) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view that is not yet attached may have no params, so new ones are made.
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }
        // Multiplies before dividing so that integer math keeps the result: a 1080-pixel width at
        // 90 gives 97200 / 100 = 972, while 90 / 100 alone would be 0.
        params.width = metrics.widthPixels * widthPercent / 100;
        // The height is used in pixels as given, so MATCH_PARENT or WRAP_CONTENT also work.
        params.height = height;
        view.setLayoutParams(params);
    }
}
