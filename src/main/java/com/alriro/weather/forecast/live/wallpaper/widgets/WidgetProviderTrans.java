/*
 * Draws the weather widget. On each update it picks an address through WidgetNavigator, loads that
 * address's weather off the main thread with an AsyncTask, and fills a RemoteViews with date,
 * time, summary, icon and temperature. The next, previous and refresh buttons send broadcasts back
 * to this provider, and onReceive routes them to the navigator or to a refresh through
 * WidgetTransService. Refresh progress is shared with that service through WidgetStateHelper's
 * static state, which decides whether the refresh button or its animation is visible. The time
 * format and unit come from loadPreferences and default to 12-hour and Celsius until it runs.
 */
package com.alriro.weather.forecast.live.wallpaper.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.alriro.weather.forecast.live.wallpaper.R;
import com.alriro.weather.forecast.live.wallpaper.activities.SettingActivity;
import com.alriro.weather.forecast.live.wallpaper.util.TimeFormatter;
import com.alriro.weather.forecast.live.wallpaper.util.WeatherUtils;
import com.alriro.weather.forecast.live.wallpaper.database.PreferenceHelper;
import com.alriro.weather.forecast.live.wallpaper.models.location.Address;
import com.alriro.weather.forecast.live.wallpaper.models.weather.DataHour;
import com.alriro.weather.forecast.live.wallpaper.models.weather.WeatherEntity;
import com.alriro.weather.forecast.live.wallpaper.service.WidgetTransService;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class WidgetProviderTrans extends AppWidgetProvider {
    /**
     * Compared as the literal strings "12h" and "C" when views are bound. Any other value falls to
     * the 24-hour or Fahrenheit branch.
     */
    private String timeFormat, temperatureUnit;
    private PreferenceHelper preferenceHelper;
    /**
     * The task last started by this instance, kept so that a newer update for the same widget can
     * cancel it.
     */
    private WeatherLoadTask loadTask = null;
    /**
     * Created lazily by updateWidget and onReceive, because either one may be the first entry
     * point on a given instance.
     */
    private WidgetNavigator addressNavigator;

    public WidgetProviderTrans() {
        temperatureUnit = "C";
        timeFormat = "12h";
        preferenceHelper = new PreferenceHelper();
    }

    /**
     * Builds a fresh RemoteViews for the widget. With no saved addresses it shows the empty layout
     * at once; otherwise it starts an asynchronous load whose result is bound by bindWidgetViews.
     */
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        Address selectedAddress;
        if (this.addressNavigator == null) {
            this.addressNavigator = new WidgetNavigator();
        }
        this.preferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context);
        // Position 0 is passed, so this picks the first saved address, or null when none exist,
        // and stores that choice for this widget.
        selectedAddress = this.addressNavigator.selectAddress(context, 0, widgetId);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_widget_trans);

        if (selectedAddress == null) {
            appWidgetManager.updateAppWidget(widgetId, createEmptyViews(context, widgetId));
        } else {
            String idAddress = WeatherUtils.createAddressId(selectedAddress.getGeometry().getLocation().getLat(), selectedAddress.getGeometry().getLocation().getLng());
            // Only one load task is kept per widget, and a newer request cancels the one still
            // pending for it.
            if (loadTask != null && loadTask.widgetId == widgetId) {
                loadTask.cancel(true);
            }
            loadTask = new WeatherLoadTask(context, appWidgetManager, widgetId, remoteViews, selectedAddress, idAddress);
            // The argument is not used; see fetchWeather.
            loadTask.execute("");
        }
    }


    /**
     * Boolean.parseBoolean yields false for null or any text other than "true" (ignoring case). A
     * missing preference therefore selects 24-hour time and Celsius.
     */
    public void loadPreferences(Context context) {
        boolean is12HoursFormat = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
        if (is12HoursFormat) {
            this.timeFormat = "12h";
        } else {
            this.timeFormat = "24h";
        }
        boolean isFahrenheitTemperature = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
        if (isFahrenheitTemperature) {
            this.temperatureUnit = "F";
        } else {
            this.temperatureUnit = "C";
        }
    }

    /**
     * The empty layout shows only the date and current time. Tapping it opens SettingActivity for
     * this widget.
     */
    public RemoteViews createEmptyViews(Context context, int widgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_widget_empty);
        remoteViews.setTextViewText(R.id.tv_day_widget_empty, TimeFormatter.formatToday(context, "EEE")  + " " + TimeFormatter.getCurrentDate(context));

        if (this.timeFormat.equals("12h")) {
            remoteViews.setTextViewText(R.id.tv_time_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
        } else {
            remoteViews.setTextViewText(R.id.tv_time_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        }

        Intent intent = new Intent(context, SettingActivity.class);
        // Making the action unique per widget keeps one widget's PendingIntent from being reused
        // for another, because request code 0 is shared and FLAG_UPDATE_CURRENT would otherwise
        // overwrite the extras.
        intent.setAction(String.valueOf(widgetId));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        remoteViews.setOnClickPendingIntent(R.id.ll_widget_empty, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        return remoteViews;
    }



    /**
     * Carries everything bindWidgetViews needs, so the result can be drawn on the main thread
     * without reading the provider's state again.
     */
    private class WeatherLoadTask extends AsyncTask<String, Void, WeatherEntity> {
        private Context context;
        private AppWidgetManager manager;
        private Address address;
        private String addressId;
        private int widgetId;
        private RemoteViews views;

        public WeatherLoadTask(Context context, AppWidgetManager appWidgetManager, int widgetId, RemoteViews remoteViews, Address address, String addressId) {
            this.context = context;
            this.manager = appWidgetManager;
            this.widgetId = widgetId;
            this.views = remoteViews;
            this.address = address;
            this.addressId = addressId;
        }

        /**
         * fetchWeather ignores the argument.
         */
        @Override
        protected WeatherEntity doInBackground(String... params) {
            // Runs on a background thread, where reading stored weather does not block the
            // broadcast's main thread.
            return fetchWeather(params);
        }

        /**
         * Runs on the main thread and, per AsyncTask's contract, is skipped when the task was
         * cancelled, so a superseded load never draws.
         */
        @Override
        protected void onPostExecute(WeatherEntity weather) {
            onWeatherLoaded(weather);
        }

        protected WeatherEntity fetchWeather(String... params) {
            return addressNavigator.getWeather(this.context, this.addressId);
        }

        protected void onWeatherLoaded(WeatherEntity weatherEntity) {
            WidgetProviderTrans.this.bindWidgetViews(this.context, this.manager, this.widgetId, this.views, this.address, this.addressId, weatherEntity);
        }
    }




    /**
     * Fills the widget from the loaded weather. If current conditions belong to the present hour
     * they are shown directly; otherwise the hourly entry whose hour matches is used. A null
     * entity clears the fields and may start a refresh. It then wires the buttons, sets the
     * refresh indicator and pushes the views.
     */
    private void bindWidgetViews(Context context, AppWidgetManager appWidgetManager, int widgetId, RemoteViews remoteViews, Address address, String addressId, WeatherEntity weatherEntity) {
        String defaultDate = TimeFormatter.formatToday(context, "EEE") + " " + TimeFormatter.getCurrentDate(context);
        // Device offset in milliseconds including daylight saving. For example, a raw offset of
        // 3600000 plus DST savings of 3600000 gives 7200000.
        int defaultTimeZone = TimeZone.getDefault().getRawOffset();
        if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
            defaultTimeZone += TimeZone.getDefault().getDSTSavings();
        }
        String defaultDateTime = TimeFormatter.formatTime(defaultTimeZone, "HH:mm");

        remoteViews.setTextViewText(R.id.tv_date_time, this.timeFormat.equals("12h") ? TimeFormatter.formatTime(defaultTimeZone, "hh:mm a") : defaultDateTime);
        remoteViews.setTextViewText(R.id.tv_day_widget, defaultDate);
        remoteViews.setTextViewText(R.id.tv_address_widget, address.getFormatted_address());

        boolean refresh = false;
        if (weatherEntity != null) {
            int offset;
            try {
                // The entity's offset is in hours, so 5.5 becomes 5.5 × 3600000 = 19800000 ms. A
                // value that cannot be parsed falls back to 0.
                offset = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60.0f * 60.0f * 1000.0f);
            } catch (Exception e) {
                DebugLog.loge(e);
                offset = 0;
            }
            // The device's offset is always used in the end
            if (offset != defaultTimeZone) {
                offset = defaultTimeZone;
            }
            TimeFormatter.formatTime(offset, "HH:mm");
            if (this.timeFormat.equals("12h")) {
                TimeFormatter.formatTime(offset, "hh:mm a");
            }
            // The "yyMMddHH" keys are equal only when both times fall in the same calendar hour at
            // this offset, for example 24031514 for 14:xx.
            String currentHour = TimeFormatter.formatTime(offset, "yyMMddHH");
            String currentlyHour = TimeFormatter.formatTime(weatherEntity.getCurrently().getTime() * 1000L, offset, "yyMMddHH");
            if (currentHour == null || currentlyHour == null || !currentHour.equals(currentlyHour)) {
                // Current data is from another hour: look for the hourly entry of this hour
                ArrayList<DataHour> arrayList = weatherEntity.getHourly().getData();
                DataHour foundHour = null;
                boolean found = false;
                // Stops at the first matching entry. Null entries are skipped.
                for (int i = 0; i < arrayList.size(); i++) {
                    DataHour modelHour = arrayList.get(i);
                    if (modelHour != null && currentHour.equals(TimeFormatter.formatTime(modelHour.getTime() * 1000L, offset, "yyMMddHH"))) {
                        foundHour = modelHour;
                        found = true;
                        break;
                    }
                }
                // When no hourly entry matches, no weather fields are set and only the date, time
                // and address from above are shown.
                if (found) {
                    remoteViews.setTextViewText(R.id.tv_address_widget, address.getFormatted_address());
                    remoteViews.setTextViewText(R.id.tv_summary_widget, WeatherUtils.translateSummary(foundHour.getSummary(), context));
                    remoteViews.setImageViewResource(R.id.iv_weather_status_widget, WeatherUtils.getWeatherIcon(foundHour.getIcon()));
                    if (this.temperatureUnit.equals("C")) {
                        // The stored temperature is shown as is for Fahrenheit and goes through
                        // WeatherUtils.toCelsius for Celsius. It is rounded once before conversion
                        // and once after.
                        remoteViews.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(WeatherUtils.toCelsius(Math.round(foundHour.getTemperature()))));
                        remoteViews.setTextViewText(R.id.tv_temperature_type, "O C");
                    } else {
                        remoteViews.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(foundHour.getTemperature()));
                        remoteViews.setTextViewText(R.id.tv_temperature_type, "O F");
                    }
                    remoteViews.setImageViewBitmap(R.id.iv_background_widget, null);
                    // 1800000 ms is 30 minutes. Only this hourly fallback path requests a refresh
                    // for aged data.
                    if (System.currentTimeMillis() - weatherEntity.getUpdatedTime() >= 1800000L) {
                        startRefreshService(context, address, null);
                    }
                }
            } else {
                remoteViews.setTextViewText(R.id.tv_address_widget, address.getFormatted_address());
                remoteViews.setTextViewText(R.id.tv_summary_widget, WeatherUtils.translateSummary(weatherEntity.getCurrently().getSummary(), context));
                remoteViews.setImageViewResource(R.id.iv_weather_status_widget, WeatherUtils.getWeatherIcon(weatherEntity.getCurrently().getIcon()));
                if (this.temperatureUnit.equals("C")) {
                    remoteViews.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(WeatherUtils.toCelsius(Math.round(weatherEntity.getCurrently().getTemperature()))));
                    remoteViews.setTextViewText(R.id.tv_temperature_type, "O C");
                } else {
                    remoteViews.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(weatherEntity.getCurrently().getTemperature()));
                    remoteViews.setTextViewText(R.id.tv_temperature_type, "O F");
                }
                remoteViews.setImageViewBitmap(R.id.iv_background_widget, null);
            }
        } else {
            // Skips starting a second refresh while the address is listed as already refreshing.
            // The refresh flag makes the animation show for this draw even though the widget
            // itself is not marked refreshing.
            if (!WidgetStateHelper.refreshingAddressIds.contains(addressId)) {
                startRefreshService(context, address, null);
                refresh = true;
            }

            remoteViews.setTextViewText(R.id.tv_address_widget, "--");
            remoteViews.setTextViewText(R.id.tv_summary_widget, "--");
            remoteViews.setImageViewResource(R.id.iv_weather_status_widget, WeatherUtils.getWeatherIcon(""));
            remoteViews.setImageViewResource(R.id.iv_default_background_widget, WeatherUtils.getBackgroundResource(""));
            remoteViews.setTextViewText(R.id.tv_temperature_widget, "");
            remoteViews.setTextViewText(R.id.tv_temperature_type, "");
        }


        // Each button gets its own broadcast, with an action of name plus widget id, so that
        // onReceive can tell both the button and the widget apart.
        PendingIntent nextIntent = createActionIntent(context, widgetId, "WIDGET_NEXT");
        PendingIntent previousIntent = createActionIntent(context, widgetId, "WIDGET_PREVIOUS");
        PendingIntent refreshIntent = createActionIntent(context, widgetId, "WIDGET_REFRESH");
        remoteViews.setOnClickPendingIntent(R.id.iv_next_widget, nextIntent);
        remoteViews.setOnClickPendingIntent(R.id.iv_previous_widget, previousIntent);
        remoteViews.setOnClickPendingIntent(R.id.iv_refresh_widget, refreshIntent);
        DebugLog.loge("isWidgetRefreshing: " + WidgetStateHelper.isRefreshing(widgetId));
        // A refresh started by the refresh button shows as the animation until WidgetStateHelper's
        // entry for this widget is cleared.
        if (WidgetStateHelper.isRefreshing(widgetId)) {
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }
        if (refresh) {
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        }

        Intent intent = new Intent(context, SettingActivity.class);
        // As in createEmptyViews, the widget id as action keeps each widget's settings
        // PendingIntent distinct.
        intent.setAction(String.valueOf(widgetId));
        intent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent settingsIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.ll_widget, settingsIntent);

        appWidgetManager.updateAppWidget(widgetId, remoteViews);
    }





    /**
     * Targets this provider's own class, so the broadcast arrives in onReceive. The extra carries
     * the bare action name, while the intent action adds the widget id for uniqueness.
     */
    private PendingIntent createActionIntent(Context context, int widgetId, String action) {
        Intent intent = new Intent(context, getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        intent.putExtra("com.alriro.weather.forecast.live.wallpaperWIDGET_ACTION", action);
        intent.setAction(action + String.valueOf(widgetId));
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * addressId becomes ADDRESS_ENTITY_ID. The refresh button passes a null address with an id, and
     * bindWidgetViews passes an address with a null id.
     */
    public void startRefreshService(Context context, Address address, String addressId) {
        // The constant WIDGET_REFRESH extra is set on every call. WidgetTransService receives the
        // address entity and its id as extras.
        Intent intent = new Intent(context, WidgetTransService.class);
        intent.putExtra("WIDGET_REFRESH", "WIDGET_REFRESH");
        intent.putExtra("ADDRESS_ENTITY", address);
        intent.putExtra("ADDRESS_ENTITY_ID", addressId);
        WidgetTransService.startWork(context, intent);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        try {
            // Failures here are only logged, so enabling the widget never crashes the provider.
            WidgetTransService.startWork(context, new Intent(context, WidgetTransService.class));
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    public void onDisabled(Context context) {
        try {
            // Clears the stored per-widget addresses and the in-memory refresh state once the last
            // widget is removed, then stops the service if it is running.
            WidgetStateHelper.resetState(context);
            if (WeatherUtils.isServiceRunning(context, WidgetTransService.class)) {
                context.stopService(new Intent(context, WidgetTransService.class));
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        super.onDisabled(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Preferences are read once per update batch, before any widget is drawn. A failure on one
        // widget is logged and does not stop the others.
        loadPreferences(context);
        for (int appWidgetId : appWidgetIds) {
            try {
                updateWidget(context, appWidgetManager, appWidgetId);
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class handles the standard widget broadcasts, such as update, enable and
        // disable. The rest of this method handles only the button broadcasts that carry the
        // action extra.
        super.onReceive(context, intent);
        if (intent != null && intent.getExtras() != null) {
            Bundle extras = intent.getExtras();
            String action = "";
            // Stays -1 when the extra is absent. If the key is present, getInt's fallback is 0.
            int widgetId = -1;
            if (extras.containsKey("com.alriro.weather.forecast.live.wallpaperWIDGET_ACTION")) {
                action = String.valueOf(extras.getString("com.alriro.weather.forecast.live.wallpaperWIDGET_ACTION", ""));
            }
            if (extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
                widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            }
            if (!action.isEmpty()) {
                DebugLog.loge("[" + widgetId + "]: " + action);
                if (this.addressNavigator == null) {
                    this.addressNavigator = new WidgetNavigator();
                }
                if (action.equals("WIDGET_NEXT")) {
                    this.addressNavigator.nextAddress(context,widgetId);
                }
                if (action.equals("WIDGET_PREVIOUS")) {
                    this.addressNavigator.previousAddress(context, widgetId);
                }
                // Takes the address out of the refreshing list so it is not skipped as already in
                // progress, marks this widget as refreshing so the animation appears on the
                // redraw, and then asks the service to refresh it by id.
                if (action.equals("WIDGET_REFRESH")) {
                    String widgetAddressId = WidgetStateHelper.getWidgetAddressId(context, widgetId);
                    if (WidgetStateHelper.refreshingAddressIds.contains(widgetAddressId)) {
                        WidgetStateHelper.refreshingAddressIds.remove(widgetAddressId);
                    }
                    WidgetStateHelper.setRefreshing(widgetId, widgetAddressId);
                    WeatherUtils.updateWidgets(context);
                    startRefreshService(context, null, widgetAddressId);
                }
            }
        }
    }
}
