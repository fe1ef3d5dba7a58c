/*
 * Drives a home-screen weather widget: for each widget id it resolves an address, loads a stored
 * weather entry on a background task and fills a RemoteViews layout with time, date, summary, icon
 * and temperature. updateWidget starts a WeatherTask, whose background step reads the display
 * settings into this provider's fields and fetches the weather, and whose post-execute step calls
 * bindWeather to draw and push the views. When no address is found, a separate empty layout that
 * opens the settings screen is shown instead. Button taps come back to onReceive as broadcasts
 * carrying an action extra and the widget id, and refresh requests are handed to WidgetService.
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
import com.alriro.weather.forecast.live.wallpaper.service.WidgetService;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class WidgetProvider extends AppWidgetProvider {

    /**
     * Holds everything one widget update needs, so the background load and the later bind both
     * work on the same widget id, views and address without reading shared fields.
     */
    private class WeatherTask extends AsyncTask<String, String, WeatherEntity> {

        private Context context;
        private AppWidgetManager manager;
        private int widgetId;
        private RemoteViews views;
        private Address address;
        private String addressId;

        public WeatherTask(Context context, AppWidgetManager manager, int widgetId, RemoteViews views, Address address, String addressId) {
            this.context = context;
            this.manager = manager;
            this.widgetId = widgetId;
            this.views = views;
            this.address = address;
            this.addressId = addressId;
        }

        @Override
        protected WeatherEntity doInBackground(String... params) {
            // Runs off the main thread as part of AsyncTask, so the preference reads and the
            // weather lookup do not block the UI thread that later applies the views.
            return loadWeather(params);
        }

        @Override
        protected void onPostExecute(WeatherEntity weatherEntity) {
            bindWeather(weatherEntity);
        }

        /**
         * The settings are loaded here, before the fetch, so that temperatureUnit and timeFormat
         * already hold current values when bindWeather reads them in onPostExecute.
         */
        protected WeatherEntity loadWeather(String... params) {
            // get settings
            WidgetProvider.this.loadSettings(context);

            // A null result is allowed and makes bindWeather show placeholder text and request a
            // refresh.
            return WidgetProvider.this.widgetNavigator.getWeather(context, addressId);
        }

        /**
         * Delegates to the outer bindWeather; this runs in onPostExecute on the main thread.
         */
        protected void bindWeather(WeatherEntity weatherEntity) {
            WidgetProvider.this.bindWeather(context, manager, widgetId, views, address, addressId, weatherEntity);
        }
    }

    /**
     * "C" or "F"; overwritten by loadSettings and compared by exact string in bindWeather.
     */
    private String temperatureUnit = "C";
    /**
     * "12h" or "24h"; only the value "12h" switches the display to the hh:mm a pattern.
     */
    private String timeFormat = "12h";
    /**
     * Created lazily in updateWidget and onReceive, so callers must not assume it is set before
     * either runs.
     */
    private WidgetNavigator widgetNavigator;
    /**
     * Remembers the last started task so a newer update for the same widget id can cancel it.
     */
    private WeatherTask weatherTask = null;
    private PreferenceHelper preferenceHelper = new PreferenceHelper();

    public void updateWidget(Context context, AppWidgetManager manager, int widgetId) {

        // Navigate location
        if (widgetNavigator == null) {
            widgetNavigator = new WidgetNavigator();
        }

        preferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context);

        // A null address selects the empty layout below; any other value goes through the
        // asynchronous weather path.
        Address address = widgetNavigator.selectAddress(context, 0, widgetId);
        // This layout is passed to the task and is only filled and pushed once the task finishes.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.view_widget);

        if (address == null) {
            // empty views
            loadSettings(context);
            views = createEmptyViews(context, widgetId);
            manager.updateAppWidget(widgetId, views);
        } else {
            // update views
            String addressId = WeatherUtils.createAddressId(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());
            // Cancelling with interrupt means a superseded task's onPostExecute is skipped, so it
            // cannot overwrite a newer bind of the same widget.
            if (weatherTask != null && weatherTask.widgetId == widgetId) {
                weatherTask.cancel(true);
            }

            // One task per call; the task keeps its own copies of manager, views and address until
            // onPostExecute.
            weatherTask = new WeatherTask(context, manager, widgetId, views, address, addressId);
            weatherTask.execute("");
        }
    }


    /**
     * Expects a non-null address, since its formatted address is read unconditionally, and a
     * weatherEntity that may be null. The current hour's data comes from the entry's currently
     * block when it falls in the same hour, otherwise from the matching hourly item.
     */
    private void bindWeather(Context context, AppWidgetManager manager, int widgetId, RemoteViews views, Address address, String addressId, WeatherEntity weatherEntity) {

        String textDayMonth = TimeFormatter.formatToday(context, "EEE") + " " + TimeFormatter.getCurrentDate(context);
        // Device offset in milliseconds including daylight saving, e.g. a raw offset of 3600000
        // plus 3600000 DST savings gives 7200000 for a UTC+1 zone in summer.
        int offset = TimeZone.getDefault().getRawOffset();

        if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
            offset += TimeZone.getDefault().getDSTSavings();
        }

        String strTime = TimeFormatter.formatTime(offset, "HH:mm");
        if (timeFormat.equals("12h")) {
            strTime = TimeFormatter.formatTime(offset, "hh:mm a");
        }

        views.setTextViewText(R.id.tv_date_time, strTime);
        views.setTextViewText(R.id.tv_day_widget, textDayMonth);

        views.setTextViewText(R.id.tv_address_widget, address.getFormatted_address());
        views.setImageViewResource(R.id.iv_default_background_widget, R.drawable.partly_cloudy_day_widget_bg);

        DataHour dataHour = null;
        // Set only when a refresh is started here, and then forces the spinner on regardless of
        // the stored refreshing state.
        boolean showRefresh = false;

        if (weatherEntity != null) {
            int weatherOffset;
            try {
                // The entry's offset string is in hours, so "5.5" becomes 5.5 × 3600000 = 19800000
                // ms; an unparsable value falls back to 0.
                weatherOffset = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
            } catch (Exception err) {
                DebugLog.loge(err);
                weatherOffset = 0;
            }

            // the device offset is used in place of the weather's offset
            if (weatherOffset != offset) {
                weatherOffset = offset;
            }
            TimeFormatter.formatTime(weatherOffset, "HH:mm");
            if (timeFormat.equals("12h")) {
                TimeFormatter.formatTime(weatherOffset, "hh:mm a");
            }


            // The yyMMddHH pattern makes an hour bucket: two times compare equal only when they
            // fall in the same hour of the same day.
            String strCurrentTime = TimeFormatter.formatTime(weatherOffset, "yyMMddHH");

            // The currently timestamp is scaled by 1000 as with every other stored time passed to
            // formatTime here.
            String strHourTime = TimeFormatter.formatTime(weatherEntity.getCurrently().getTime() * 1000L, weatherOffset, "yyMMddHH");

            // Example: now is 14:20 and currently was taken at 13:55, giving keys ending in 14 and
            // 13, so the hourly list is searched for the item whose key ends in 14.
            if (strCurrentTime == null || strHourTime == null || !strCurrentTime.equals(strHourTime)) {

                ArrayList<DataHour> list = weatherEntity.getHourly().getData();
                // Stops at the first matching hour; null items are skipped, and if nothing matches
                // the view keeps only the time, date, address and default background.
                for (int i = 0; i < list.size(); i++) {
                    DataHour item = list.get(i);
                    if (item != null) {

                        String strHTime = TimeFormatter.formatTime(item.getTime() * 1000L, weatherOffset, "yyMMddHH");
                        if (strCurrentTime.equals(strHTime)) {
                            dataHour = item;
                            break;
                        }
                    }
                }

                if (dataHour != null) {

                    views.setTextViewText(R.id.tv_address_widget, address.getFormatted_address());

                    views.setTextViewText(R.id.tv_summary_widget, WeatherUtils.translateSummary(dataHour.getSummary(), context));
                    views.setImageViewResource(R.id.iv_weather_status_widget, WeatherUtils.getWeatherIcon(dataHour.getIcon()));
                    views.setImageViewResource(R.id.iv_default_background_widget, WeatherUtils.getBackgroundResource(dataHour.getIcon()));

                    if (temperatureUnit.equals("C")) {
                        // The stored temperature is shown as-is for Fahrenheit, so for Celsius it
                        // is first rounded, converted with toCelsius and rounded again.
                        views.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(WeatherUtils.toCelsius(Math.round(dataHour.getTemperature()))));
                        views.setTextViewText(R.id.tv_temperature_type, "O C");
                    } else {
                        views.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(dataHour.getTemperature()));
                        views.setTextViewText(R.id.tv_temperature_type, "O F");
                    }

                    // set background
                    views.setImageViewBitmap(R.id.iv_background_widget, null);

                    // Only this hourly branch checks the age of the data; the same-hour branch
                    // below never requests a refresh.
                    if (System.currentTimeMillis() - weatherEntity.getUpdatedTime() >= 1800000L) {
                        // refresh when the data is older than 30 minutes
                        startRefresh(context, address, null);
                    }
                }

            } else {

                views.setTextViewText(R.id.tv_address_widget, address.getFormatted_address());

                views.setTextViewText(R.id.tv_summary_widget, WeatherUtils.translateSummary(weatherEntity.getCurrently().getSummary(), context));
                views.setImageViewResource(R.id.iv_weather_status_widget, WeatherUtils.getWeatherIcon(weatherEntity.getCurrently().getIcon()));
                views.setImageViewResource(R.id.iv_default_background_widget, WeatherUtils.getBackgroundResource(weatherEntity.getCurrently().getIcon()));

                if (temperatureUnit.equals("C")) {
                    views.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(WeatherUtils.toCelsius(Math.round(weatherEntity.getCurrently().getTemperature()))));
                    views.setTextViewText(R.id.tv_temperature_type, "O C");
                } else {
                    views.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(weatherEntity.getCurrently().getTemperature()));
                    views.setTextViewText(R.id.tv_temperature_type, "O F");
                }

                // set background
                views.setImageViewBitmap(R.id.iv_background_widget, null);
            }

        } else {

            // Skips a second request when this address is already being refreshed.
            if (!WidgetStateHelper.refreshingAddressIds.contains(addressId)) {
                // refresh data
                startRefresh(context, address, null);
                showRefresh = true;
            }

            // Placeholder values while no weather entry exists for the address.
            views.setTextViewText(R.id.tv_address_widget, "--");
            views.setTextViewText(R.id.tv_summary_widget, "--");
            views.setImageViewResource(R.id.iv_weather_status_widget, WeatherUtils.getWeatherIcon(""));
            views.setImageViewResource(R.id.iv_default_background_widget, WeatherUtils.getBackgroundResource(""));


            views.setTextViewText(R.id.tv_temperature_widget, "");
            views.setTextViewText(R.id.tv_temperature_type, "");
        }

        // All three buttons send broadcasts back to this provider, handled in onReceive.
        PendingIntent nextPendingIntent = createActionIntent(context, widgetId, "WIDGET_NEXT");
        views.setOnClickPendingIntent(R.id.iv_next_widget, nextPendingIntent);

        PendingIntent prevPendingIntent = createActionIntent(context, widgetId, "WIDGET_PREVIOUS");
        views.setOnClickPendingIntent(R.id.iv_previous_widget, prevPendingIntent);

        PendingIntent refreshPendingIntent = createActionIntent(context, widgetId, "WIDGET_REFRESH");
        views.setOnClickPendingIntent(R.id.iv_refresh_widget, refreshPendingIntent);

        // Both navigation buttons are hidden here even though their click intents are still
        // attached.
        views.setViewVisibility(R.id.iv_next_widget, View.GONE);
        views.setViewVisibility(R.id.iv_previous_widget, View.GONE);

        DebugLog.loge("isWidgetRefreshing: " + WidgetStateHelper.isRefreshing(widgetId));
        // Swaps the static refresh icon for its animated counterpart while WidgetStateHelper
        // reports this widget as refreshing.
        if (WidgetStateHelper.isRefreshing(widgetId)) {

            views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }

        if (showRefresh) {
            views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        }

        // Open setting activity when user select background image or address textview
        Intent launch = new Intent(context, SettingActivity.class);
        // Using the widget id as the action makes each widget's PendingIntent distinct, since
        // request code 0 is shared and FLAG_UPDATE_CURRENT would otherwise let one widget's extras
        // replace another's.
        launch.setAction(String.valueOf(widgetId));

        launch.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
        launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.ll_widget, pendingIntent);
        manager.updateAppWidget(widgetId, views);
    }

    /**
     * Both keys are stored as strings; Boolean.parseBoolean yields false for null or any value
     * other than "true", which falls back to 24h and Celsius.
     */
    public void loadSettings(Context context) {
        String format12h = PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context);

        if (Boolean.parseBoolean(format12h)) {
            timeFormat = "12h";
        } else {
            timeFormat = "24h";
        }

        String fahrenheitTemperature = PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context);

        if (Boolean.parseBoolean(fahrenheitTemperature)) {
            temperatureUnit = "F";
        } else {
            temperatureUnit = "C";
        }
    }


    /**
     * Builds the layout shown when no address is available; the whole widget opens SettingActivity
     * with the widget id as an extra.
     */
    public RemoteViews createEmptyViews(Context context, int widgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.view_widget_empty);
        views.setTextViewText(R.id.tv_day_widget_empty, TimeFormatter.formatToday(context, "EEE") + " " + TimeFormatter.getCurrentDate(context));

        // background
        views.setImageViewResource(R.id.iv_background_widget_empty, R.drawable.partly_cloudy_day_widget_bg);
        // time
        if (timeFormat.equals("12h")) {
            // Uses the device clock directly, without the offset handling bindWeather applies.
            views.setTextViewText(R.id.tv_time_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
        } else {
            views.setTextViewText(R.id.tv_time_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        }

        // Open setting activity when user select background image or address textview
        Intent launch = new Intent(context, SettingActivity.class);
        launch.setAction(String.valueOf(widgetId));
        launch.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // Unlike the launch intent in bindWeather, this one does not clear the task.
        launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.ll_widget_empty, pendingIntent);

        return views;
    }

    /**
     * The intent targets this provider's own class, and the per-widget action string keeps each
     * button's PendingIntent separate, so the widget id extra read in onReceive matches the tapped
     * widget.
     */
    private PendingIntent createActionIntent(Context context, int widgetId, String action) {
        Intent intent = new Intent(context, getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        intent.putExtra("com.alriro.weather.forecast.live.wallpaperWIDGET_ACTION", action);
        intent.setAction(action + String.valueOf(widgetId));
        // getBroadcast delivers the tap to onReceive, which reads the action extra rather than the
        // intent action.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Either address or addressId may be null; the refresh paths in this class pass one of them
     * and leave the other null.
     */
    public void startRefresh(Context context, Address address, String addressId) {
        Intent intent = new Intent(context, WidgetService.class);
        intent.putExtra("WIDGET_REFRESH", "WIDGET_REFRESH");
        intent.putExtra("ADDRESS_ENTITY", address);
        intent.putExtra("ADDRESS_ENTITY_ID", addressId);
        WidgetService.startWork(context, intent);
    }

    @Override
    public void onEnabled(Context context) {
        // Runs when the first widget instance is added; a failure to start the service is ignored.
        super.onEnabled(context);
        // start
        try {
            WidgetService.startWork(context, new Intent(context, WidgetService.class));
        } catch (Exception err) {
        }
    }

    @Override
    public void onDisabled(Context context) {
        // Runs when the last widget instance is removed: stored widget state is reset before the
        // service is stopped, and errors are ignored so the superclass call still runs.
        try {
            WidgetStateHelper.resetState(context);
            if (WeatherUtils.isServiceRunning(context, WidgetService.class)) {
                context.stopService(new Intent(context, WidgetService.class));
            }
        } catch (Exception err) {
        }
        super.onDisabled(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each widget is updated in its own try block, so an exception for one id does not stop
        // the others from updating.
        for (int widgetId : appWidgetIds) {
            try {
                updateWidget(context, appWidgetManager, widgetId);
            } catch (Exception err) {
            }
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // check action button
        if (intent != null && intent.getExtras() != null) {

            Bundle bundle = intent.getExtras();
            String widgetAction = "";
            // Stays -1 when the extra is missing; an extra that is present but not an int yields
            // 0.
            int widgetId = -1;
            if (bundle.containsKey("com.alriro.weather.forecast.live.wallpaperWIDGET_ACTION")) {
                widgetAction = String.valueOf(bundle.getString("com.alriro.weather.forecast.live.wallpaperWIDGET_ACTION", ""));
            }

            if (bundle.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
                widgetId = bundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            }

            // Intents without the action extra, such as the system's update broadcasts, skip this
            // block and reach super.onReceive, which dispatches onUpdate, onEnabled and
            // onDisabled.
            if (!widgetAction.isEmpty()) {
                // process next/previous action
                DebugLog.loge("[" + widgetId + "]: " + widgetAction);
                if (widgetNavigator == null) {
                    widgetNavigator = new WidgetNavigator();
                }

                if (widgetAction.equals("WIDGET_NEXT")) {
                    widgetNavigator.nextAddress(context, widgetId);
                }

                if (widgetAction.equals("WIDGET_PREVIOUS")) {
                    widgetNavigator.previousAddress(context, widgetId);
                }

                if (widgetAction.equals("WIDGET_REFRESH")) {

                    // The refresh targets the address id stored for this widget, not the one
                    // currently drawn.
                    String addressId = WidgetStateHelper.getWidgetAddressId(context, widgetId);

                    // Removing the id from the in-progress set lets a manual refresh proceed even
                    // if an earlier automatic one is still recorded.
                    if (WidgetStateHelper.refreshingAddressIds.contains(addressId)) {
                        WidgetStateHelper.refreshingAddressIds.remove(addressId);
                    }

                    // set refreshing "true"
                    WidgetStateHelper.setRefreshing(widgetId, addressId);

                    // Redraws the widgets before the request is sent so the refreshing state is
                    // shown right away.
                    WeatherUtils.updateWidgets(context);

                    // refresh
                    startRefresh(context, null, addressId);
                }
            }
        }
        super.onReceive(context, intent);
    }
}
