/*
 * Drives a home-screen weather widget: each widget id shows weather for one saved address.
 * onUpdate first reads the time-format and temperature-unit preferences into fields. It then calls
 * updateWidget for each id, which asks WidgetNavigator for the widget's address. With no address,
 * an empty layout that opens settings is shown; otherwise a WeatherLoadTask reads stored weather
 * off the main thread and fillWidget draws it. Clicks on the next, previous and refresh buttons
 * come back to this class as broadcasts handled in onReceive, and WidgetStateHelper's static state
 * and WidgetService coordinate refreshes.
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
import com.alriro.weather.forecast.live.wallpaper.database.PreferenceHelper;
import com.alriro.weather.forecast.live.wallpaper.models.location.Address;
import com.alriro.weather.forecast.live.wallpaper.models.weather.DataHour;
import com.alriro.weather.forecast.live.wallpaper.models.weather.WeatherEntity;
import com.alriro.weather.forecast.live.wallpaper.service.WidgetService;
import com.alriro.weather.forecast.live.wallpaper.util.TimeFormatter;
import com.alriro.weather.forecast.live.wallpaper.util.WeatherUtils;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class NewWidgetProviderTrans extends AppWidgetProvider {
    /**
     * Created on first use; updateWidget and onReceive both null-check it before calling it.
     */
    private WidgetNavigator addressStore;
    /**
     * Defaults hold until loadSettings runs, which onUpdate does before any widget is drawn.
     */
    private String temperatureUnit = "C";
    private String timeFormat = "12h";
    /**
     * Holds only the most recently started task across all widget ids, so a later id replaces the
     * reference without cancelling the earlier task.
     */
    private WeatherLoadTask weatherTask = null;

    private PreferenceHelper preferences = new PreferenceHelper();

    /**
     * Resolves the widget's address and either draws the empty layout at once or hands a fresh
     * RemoteViews to a background load that fills it later.
     */
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        if (addressStore == null) {
            addressStore = new WidgetNavigator();
        }

        preferences.getBooleanSPR("KEY_CURRENT_LOCATION", context);
        // A null result means no address is set for this widget and selects the empty layout
        // below.
        Address address = addressStore.selectAddress(context, 0, appWidgetId);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.view_widget_new_trans);

        if (address == null) {
            appWidgetManager.updateAppWidget(appWidgetId, buildEmptyViews(context, appWidgetId));
        } else {
            // The id is derived from latitude and longitude, so widgets on the same place share
            // it; it keys both the stored weather lookup and the refreshingAddressIds check in
            // fillWidget.
            String addressId = WeatherUtils.createAddressId(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());

            // Only the most recent load is kept per widget. cancel(true) stops the earlier task's
            // onPostExecute for the same id; in an onUpdate over several ids each id keeps its own.
            if (weatherTask != null && weatherTask.appWidgetId == appWidgetId) {
                weatherTask.cancel(true);
            }
            weatherTask = new WeatherLoadTask(context, appWidgetManager, appWidgetId, views, address, addressId);
            // The string argument is ignored; loadWeather reads only the fields captured in the
            // constructor.
            weatherTask.execute("");
        }
    }

    /**
     * Runs on the main thread after the load; fills date, time and address, then weather fields
     * from current or hourly data, requests refreshes when data is stale or missing, and wires
     * click targets before pushing the views.
     */
    private void fillWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews views, Address address, String addressId, WeatherEntity weatherEntity) {
        String currentDate = TimeFormatter.formatToday(context, "EEE") + " " + TimeFormatter.getCurrentDate(context);

        // Device offset in milliseconds including daylight saving, e.g. a raw offset of 3600000
        // plus 3600000 of DST savings gives 7200000.
        int currentOffset = TimeZone.getDefault().getRawOffset();
        if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime()))
            currentOffset = currentOffset + TimeZone.getDefault().getDSTSavings();
        String currentTime = TimeFormatter.formatTime(currentOffset, "HH:mm");
        views.setTextViewText(R.id.tv_date_time, (timeFormat.equals("12h")) ? TimeFormatter.formatTime(currentOffset, "hh:mm a") : currentTime);

        views.setTextViewText(R.id.tv_day_widget, currentDate);
        views.setTextViewText(R.id.tv_address_widget, address.getFormatted_address());

        boolean isStarted = false;
        if (weatherEntity != null) {
            int offset = 0;
            try {
                // The stored offset is hours as text, so "5.5" becomes 5.5 × 3600000 = 19800000
                // ms; a parse failure is logged and leaves 0.
                offset = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
            } catch (Exception e) {
                DebugLog.loge(e);
            }
            // Whatever was parsed, offset ends equal to the device offset, so every time key below
            // uses device time.
            if (offset != currentOffset) {
                offset = currentOffset;
            }

            TimeFormatter.formatTime(offset, "HH:mm");
            if (timeFormat.equals("12h"))
                TimeFormatter.formatTime(offset, "hh:mm a");
            // Keys compare to the hour: reading current data stamped 14:59 at 15:01 gives
            // different keys and falls into the hourly lookup.
            String localeDay = TimeFormatter.formatTime(offset, "yyMMddHH");
            // Stored times are in seconds and are scaled to milliseconds before formatting.
            String lastUpdatedLocaleDay = TimeFormatter.formatTime(weatherEntity.getCurrently().getTime() * 1000L, offset, "yyMMddHH");

            // Current data is not from this hour: use the matching hourly entry instead
            if (localeDay == null || lastUpdatedLocaleDay == null || !localeDay.equals(lastUpdatedLocaleDay)) {
                List<DataHour> dataHour = new ArrayList<>();
                DataHour foundHour = null;
                boolean isFound = false;
                dataHour = weatherEntity.getHourly().getData();
                // The first non-null hourly entry in the current hour wins. If none matches, the
                // weather fields keep their layout defaults and a refresh is requested.
                for (int i = 0; i < dataHour.size(); i++) {
                    DataHour thisWeatherHour = dataHour.get(i);
                    if (thisWeatherHour != null) {
                        // Each hourly entry is keyed the same way as now, so a match means the
                        // entry falls in the current device hour.
                        String nextDateTime = TimeFormatter.formatTime(thisWeatherHour.getTime() * 1000L, offset, "yyMMddHH");
                        if (localeDay.equals(nextDateTime)) {
                            isFound = true;
                            foundHour = thisWeatherHour;
                            break;
                        }
                    }
                }

                if (isFound) {
                    views.setTextViewText(R.id.tv_address_widget, address.getFormatted_address());
                    views.setTextViewText(R.id.tv_summary_widget, WeatherUtils.translateSummary(foundHour.getSummary(), context));
                    views.setImageViewResource(R.id.iv_weather_status_widget, WeatherUtils.getWeatherIcon(foundHour.getIcon()));
                    if (temperatureUnit.equals("C")) {
                        // The F branch shows the stored temperature unchanged, while this branch
                        // rounds it, passes it through toCelsius and rounds again, giving a whole
                        // number.
                        views.setTextViewText(R.id.tv_temperature_widget, Math.round(WeatherUtils.toCelsius(Math.round(foundHour.getTemperature()))) + "");
                        views.setTextViewText(R.id.tv_temperature_type, "O C");
                    } else {
                        views.setTextViewText(R.id.tv_temperature_widget, Math.round(foundHour.getTemperature()) + "");
                        views.setTextViewText(R.id.tv_temperature_type, "O F");
                    }

                    // Older than 30 minutes: request a refresh
                    if (System.currentTimeMillis() - weatherEntity.getUpdatedTime() >= 1800000L) {
                        startRefreshService(context, address, null);
                    }
                } else {
                    // Unlike the matched case, this request ignores how old the data is.
                    startRefreshService(context, address, null);
                }
            } else {
                // Current data is from this hour, so it is shown directly and no refresh is
                // requested here regardless of age.
                views.setTextViewText(R.id.tv_address_widget, address.getFormatted_address());
                views.setTextViewText(R.id.tv_summary_widget, WeatherUtils.translateSummary(weatherEntity.getCurrently().getSummary(), context));
                views.setImageViewResource(R.id.iv_weather_status_widget, WeatherUtils.getWeatherIcon(weatherEntity.getCurrently().getIcon()));
                if (temperatureUnit.equals("C")) {
                    views.setTextViewText(R.id.tv_temperature_widget, Math.round(WeatherUtils.toCelsius(Math.round(weatherEntity.getCurrently().getTemperature()))) + "");
                    views.setTextViewText(R.id.tv_temperature_type, "O C");
                } else {
                    views.setTextViewText(R.id.tv_temperature_widget, Math.round(weatherEntity.getCurrently().getTemperature()) + "");
                    views.setTextViewText(R.id.tv_temperature_type, "O F");
                }
            }
        } else {
            // Skipping ids already in refreshingAddressIds keeps widgets that share an address
            // from each starting their own refresh; isStarted then forces the spinner.
            if (!WidgetStateHelper.refreshingAddressIds.contains(addressId)) {
                startRefreshService(context, address, null);
                isStarted = true;
            }

            // Placeholders replace the weather fields until the service stores data and the widget
            // is redrawn.
            views.setTextViewText(R.id.tv_address_widget, "--");
            views.setTextViewText(R.id.tv_summary_widget, "--");
            views.setImageViewResource(R.id.iv_weather_status_widget, WeatherUtils.getWeatherIcon(""));
            views.setTextViewText(R.id.tv_temperature_widget, "");
            views.setTextViewText(R.id.tv_temperature_type, "");
        }

        // Each button gets a broadcast to this provider; onReceive reads the action extra to tell
        // them apart.
        PendingIntent nextPendingIntent = buildPendingIntent(context, appWidgetId, "WIDGET_NEXT");
        PendingIntent previousPendingIntent = buildPendingIntent(context, appWidgetId, "WIDGET_PREVIOUS");
        PendingIntent refreshPendingIntent = buildPendingIntent(context, appWidgetId, "WIDGET_REFRESH");

        views.setOnClickPendingIntent(R.id.iv_next_widget, nextPendingIntent);
        views.setOnClickPendingIntent(R.id.iv_previous_widget, previousPendingIntent);
        views.setOnClickPendingIntent(R.id.iv_refresh_widget, refreshPendingIntent);

        // Next and previous are wired but hidden, so only refresh and the widget body respond to
        // taps in this layout.
        views.setViewVisibility(R.id.iv_next_widget, View.GONE);
        views.setViewVisibility(R.id.iv_previous_widget, View.GONE);

        DebugLog.loge("isWidgetRefreshing: " + WidgetStateHelper.isRefreshing(appWidgetId));
        // While WidgetStateHelper marks this widget refreshing, the refresh button is swapped for
        // its animation view.
        if (WidgetStateHelper.isRefreshing(appWidgetId)) {
            views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }
        // A refresh started in this pass shows the spinner even if WidgetStateHelper has not yet
        // recorded it.
        if (isStarted) {
            views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        }

        Intent openSettingIntent = new Intent(context, SettingActivity.class);
        // Using the widget id as the action keeps each widget's settings intent distinct, since
        // intents differing only in extras would share one PendingIntent with request code 0.
        openSettingIntent.setAction(String.valueOf(appWidgetId));
        openSettingIntent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
        openSettingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent with this
        // address.
        PendingIntent openSettingPendingIntent = PendingIntent.getActivity(context, 0, openSettingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.ll_widget, openSettingPendingIntent);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Both preferences are stored as strings; Boolean.parseBoolean treats only "true", ignoring
     * case, as true, so null or any other value gives 24h and C.
     */
    public void loadSettings(Context context) {
        if (Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context))) {
            timeFormat = "12h";
        } else {
            timeFormat = "24h";
        }

        if (Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context))) {
            temperatureUnit = "F";
        } else {
            temperatureUnit = "C";
        }
    }

    /**
     * Shown when a widget has no address; unlike the filled layout, its settings intent carries
     * the widget id rather than a location name.
     */
    public RemoteViews buildEmptyViews(Context context, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.view_widget_empty);
        views.setTextViewText(R.id.tv_day_widget_empty, TimeFormatter.formatToday(context, "EEE") + " " + TimeFormatter.getCurrentDate(context));
        if (timeFormat.equals("12h"))
            views.setTextViewText(R.id.tv_time_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
        else
            views.setTextViewText(R.id.tv_time_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));

        Intent openSettingIntent = new Intent(context, SettingActivity.class);
        openSettingIntent.setAction(String.valueOf(appWidgetId));
        openSettingIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        openSettingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent openSettingPendingIntent = PendingIntent.getActivity(context, 0, openSettingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.ll_widget_empty, openSettingPendingIntent);

        return views;
    }

    /**
     * The action is the button name plus the id, e.g. WIDGET_NEXT with id 42 gives
     * "WIDGET_NEXT42", so every button on every widget gets its own PendingIntent.
     */
    private PendingIntent buildPendingIntent(Context context, int appWidgetId, String action) {
        Intent intentIncoming = new Intent(context, getClass());
        intentIncoming.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentIncoming.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intentIncoming.putExtra("com.alriro.weather.forecast.live.wallpaperWIDGET_ACTION", action);
        intentIncoming.setAction(action + String.valueOf(appWidgetId));
        return PendingIntent.getBroadcast(context, 0, intentIncoming, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * fillWidget passes an address with a null id, while a refresh click passes an id with a null
     * address; WidgetService receives both extras either way.
     */
    public void startRefreshService(Context context, Address address, String addressId) {
        Intent intentService = new Intent(context, WidgetService.class);
        intentService.putExtra("WIDGET_REFRESH", "WIDGET_REFRESH");
        intentService.putExtra("ADDRESS_ENTITY", address);
        intentService.putExtra("ADDRESS_ENTITY_ID", addressId);
        WidgetService.startWork(context, intentService);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);

        // The service is started without extras, and any failure is swallowed so placing the
        // widget still completes.
        try {
            Intent intentService = new Intent(context, WidgetService.class);
            WidgetService.startWork(context, intentService);
        } catch (Exception e) {
        }
    }


    @Override
    public void onDisabled(Context context) {
        // Resets WidgetStateHelper and stops the service if running; errors are swallowed so
        // super.onDisabled still runs.
        try {
            WidgetStateHelper.resetState(context);
            if (WeatherUtils.isServiceRunning(context, WidgetService.class))
                context.stopService(new Intent(context, WidgetService.class));
        } catch (Exception e) {
        }

        super.onDisabled(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Settings are read once per batch, and each id is updated in its own try so one failing
        // widget does not stop the rest.
        loadSettings(context);
        for (int appWidgetId : appWidgetIds) {
            try {
                updateWidget(context, appWidgetManager, appWidgetId);
            } catch (Exception e) {
            }
        }

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive runs first so system widget broadcasts reach onUpdate, onEnabled and
        // onDisabled before the custom actions are checked.
        super.onReceive(context, intent);

        if (intent == null || intent.getExtras() == null)
            return;

        Bundle extras = intent.getExtras();
        String action = "";
        // Stays -1 when the broadcast carries no widget id.
        int appWidgetId = -1;
        if (extras.containsKey("com.alriro.weather.forecast.live.wallpaperWIDGET_ACTION")) {
            action = String.valueOf(extras.getString("com.alriro.weather.forecast.live.wallpaperWIDGET_ACTION", ""));
        }
        if (extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        }
        // Broadcasts without the custom action extra, such as system updates, end here after super
        // has handled them.
        if (action.isEmpty())
            return;

        DebugLog.loge("[" + appWidgetId + "]: " + action);
        if (addressStore == null) {
            addressStore = new WidgetNavigator();
        }
        if (action.equals("WIDGET_NEXT")) {
            addressStore.nextAddress(context, appWidgetId);

        }
        if (action.equals("WIDGET_PREVIOUS")) {
            addressStore.previousAddress(context, appWidgetId);
        }
        if (action.equals("WIDGET_REFRESH")) {
            // Dropping the address from refreshingAddressIds lets a tap start a new refresh even
            // while an earlier one is pending; the widget is marked refreshing and all widgets
            // redrawn so the spinner shows before the service starts.
            String addressId = WidgetStateHelper.getWidgetAddressId(context, appWidgetId);

            if (WidgetStateHelper.refreshingAddressIds.contains(addressId)) {
                WidgetStateHelper.refreshingAddressIds.remove(addressId);
            }

            WidgetStateHelper.setRefreshing(appWidgetId, addressId);
            WeatherUtils.updateWidgets(context);

            startRefreshService(context, null, addressId);
        }
    }

    /**
     * An inner class so it can reach the outer provider's addressStore and fillWidget; each
     * instance carries one widget's views and address through the load.
     */
    private class WeatherLoadTask extends AsyncTask<String, Void, WeatherEntity> {
        private Context context;
        private AppWidgetManager appWidgetManager;
        private int appWidgetId;
        private RemoteViews views;
        private Address address;
        private String addressId;

        public WeatherLoadTask(Context context, AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews views, Address address, String addressId) {
            this.context = context;
            this.appWidgetManager = appWidgetManager;
            this.appWidgetId = appWidgetId;
            this.views = views;
            this.address = address;
            this.addressId = addressId;
        }

        @Override
        protected WeatherEntity doInBackground(String... params) {
            // Runs off the main thread; a null result is drawn by fillWidget as placeholders with
            // a refresh request.
            return loadWeather(params);
        }

        @Override
        protected void onPostExecute(WeatherEntity result) {
            // Runs on the main thread and is skipped for a task cancelled by a newer load of the
            // same widget.
            displayWeather(result);
        }

        protected WeatherEntity loadWeather(String... args) {
            return addressStore.getWeather(context, addressId);
        }

        protected void displayWeather(WeatherEntity weatherEntity) {
            fillWidget(context, appWidgetManager, appWidgetId, views, address, addressId, weatherEntity);
        }
    }
}
