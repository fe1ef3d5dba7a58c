/*
 * Renders a home-screen weather widget. For each widget id it picks an address through
 * WidgetNavigator, loads that address's weather on a background AsyncTask, and then fills a
 * RemoteViews layout with current conditions, daily min/max, six hourly slots and click actions.
 * onUpdate reads the clock and temperature preferences into instance fields before any widget is
 * built, and those fields decide every time and temperature string. Button taps come back as
 * broadcasts to this same class and are decoded in onReceive, which changes the selected address
 * or marks a widget as refreshing and asks WidgetService for new data. Shared refresh state lives
 * in WidgetStateHelper's static members.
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
import com.alriro.weather.forecast.live.wallpaper.models.weather.DataDay;
import com.alriro.weather.forecast.live.wallpaper.models.weather.DataHour;
import com.alriro.weather.forecast.live.wallpaper.models.weather.WeatherEntity;
import com.alriro.weather.forecast.live.wallpaper.service.WidgetService;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class KWidgetProvider extends AppWidgetProvider {
    /**
     * Only compared against "C", so any other value takes the Fahrenheit branches; stays "C" until
     * loadUnitSettings runs.
     */
    private String temperatureUnit = "C";
    /**
     * Only compared against "12h"; any other value formats times on the 24-hour clock.
     */
    private String timeFormat = "12h";
    private WidgetNavigator addressLoader;
    /**
     * Holds only the most recently started task, so a newer update can cancel a pending one only
     * when both target the same widget id; tasks for other widgets keep running.
     */
    private UpdateTask updateTask = null;
    private PreferenceHelper preferences = new PreferenceHelper();

    /**
     * A null address pushes the empty layout at once; otherwise nothing is drawn here, because the
     * layout is pushed later by bindWeatherData when UpdateTask finishes.
     */
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        if (addressLoader == null) {
            addressLoader = new WidgetNavigator();
        }
        boolean checkLocation = preferences.getBooleanSPR("KEY_CURRENT_LOCATION", context);
        Address addressEntity = addressLoader.selectAddress(context, 0, appWidgetId);
        RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.layout_kwidget);
        if (addressEntity == null) {
            RemoteViews viewNoSave = buildEmptyView(context, appWidgetId);
            appWidgetManager.updateAppWidget(appWidgetId, viewNoSave);
        } else {
            // The id is built from the address coordinates, and the same id keys the weather
            // lookup in UpdateTask and the refreshingAddressIds set.
            String addressId = WeatherUtils.createAddressId(addressEntity.getGeometry().getLocation().getLat(),
                    addressEntity.getGeometry().getLocation().getLng());
            // AsyncTask skips onPostExecute for a cancelled task, so the older load for this
            // widget can no longer overwrite the newer one.
            if (updateTask != null && updateTask.appWidgetId == appWidgetId)
                updateTask.cancel(true);
            updateTask = new UpdateTask(context, appWidgetManager, appWidgetId, view, addressEntity, addressId);
            // The string argument only reaches doInBackground; loadWeather ignores it.
            updateTask.execute("");
        }
    }


    /**
     * Runs on the main thread from onPostExecute; a null weatherEntity means no data was found,
     * which triggers a refresh request and placeholder text instead of readings.
     */
    private void bindWeatherData(Context context, AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews views, Address addressEntity, String addressId, WeatherEntity weatherEntity) {
        boolean isRefresh = false;
        String day = TimeFormatter.formatToday(context, "EEE");
        String date = TimeFormatter.getCurrentDate(context);
        String time = "";
        String timeUpdated = "";
        day += " " + date;

        // The device offset is the raw zone offset plus DST savings when now falls in daylight
        // time, e.g. a zone one hour ahead of UTC in summer with a one-hour shift gives 7,200,000
        // ms.
        Calendar mCal = Calendar.getInstance();
        int offset = TimeZone.getDefault().getRawOffset();
        if (TimeZone.getDefault().inDaylightTime(mCal.getTime())) {
            offset = offset + TimeZone.getDefault().getDSTSavings();
        }
        time = TimeFormatter.formatTime(offset, "HH:mm");
        views.setTextViewText(R.id.tv_day_widget, day);
        views.setTextViewText(R.id.tv_address_widget, addressEntity.getFormatted_address());
        if (weatherEntity != null) {
            // Humidity is a fraction, so 0.63 becomes "63%".
            views.setTextViewText(R.id.hudimity, Math.round(weatherEntity.getCurrently().getHumidity() * 100) + "%");
            // Unit value 0 shows millimetres; any other value shows the raw intensity with the
            // inch label and no space before it.
            if(PreferenceHelper.getIntSPR("key_precipitation_unit",context,0)== 0) {
                double value = WeatherUtils.toMillimeters(weatherEntity.getCurrently().getPrecipIntensity());
                // The pattern drops trailing zeros and keeps at most six decimals, so 2.50 prints
                // as "2.5".
                DecimalFormat df= new DecimalFormat("#.######");
                views.setTextViewText(R.id.precipitation,String.valueOf(df.format(value) + " " +context.getString(R.string.mm_str)));
            }else{
                views.setTextViewText(R.id.precipitation,weatherEntity.getCurrently().getPrecipIntensity() + context.getString(R.string.inch_str));
            }
            int weatherOffset = 0;
            try {
                // The entity offset is in hours as text, e.g. "5.5" gives 19,800,000 ms; a parse
                // failure leaves it at 0.
                weatherOffset = (int)(Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
            } catch (Exception e) {
                DebugLog.loge(e);
            }
            // After this check weatherOffset always equals the device offset, so every time below
            // is formatted in the device's zone.
            if(weatherOffset != offset){
                weatherOffset = offset;
            }
            if (timeFormat.equals("12h")) {
                timeUpdated = UtilsLib.getDateTime(weatherEntity.getUpdatedTime(), "hh:mm a");
                views.setTextViewText(R.id.updated_time,timeUpdated.toUpperCase());
            } else {
                timeUpdated = UtilsLib.getDateTime(weatherEntity.getUpdatedTime(), "HH:mm");
                views.setTextViewText(R.id.updated_time, timeUpdated.toUpperCase());
            }
            bindHourlyForecast(views, weatherEntity, weatherOffset);
            // Both keys are year-month-day-hour strings, so a mismatch means the
            // current-conditions block belongs to a different hour than the one this key names.
            String startDateHour = TimeFormatter.formatTime(weatherOffset, "yyMMddHH");
            String currentDateHour = TimeFormatter.formatTime(weatherEntity.getCurrently().getTime() * 1000L, weatherOffset, "yyMMddHH");
            // A null key for the current-conditions time is treated the same as a mismatch.
            if (currentDateHour == null || !startDateHour.equals(currentDateHour)) {
                // Current conditions are outdated: show the hourly entry for the current hour instead
                ArrayList<DataHour> hourlyData = new ArrayList<>();
                boolean found = false;
                DataHour dataHour = null;
                // If no hourly entry matches the current hour, found stays false and the summary,
                // icon and temperature keep whatever the layout already holds.
                for (int i = 0; i < weatherEntity.getHourly().getData().size(); i++) {
                    // dataHour keeps the matching entry after the break and is only read when
                    // found is true.
                    dataHour = weatherEntity.getHourly().getData().get(i);
                    if (dataHour != null) {
                        String datetime = TimeFormatter.formatTime(dataHour.getTime() * 1000L, weatherOffset, "yyMMddHH");
                        if (startDateHour.equals(datetime)) {
                            found = true;
                            break;
                        }
                    }
                }
                if (found) {
                    views.setTextViewText(R.id.tv_address_widget, addressEntity.getFormatted_address());
                    String summary = WeatherUtils.translateSummary(dataHour.getSummary(), context);
                    views.setTextViewText(R.id.tv_summary_widget, summary);
                    views.setImageViewResource(R.id.iv_weather_status_widget, WeatherUtils.getWeatherIcon(dataHour.getIcon()));

                    // Daily min and max are not set in this branch, so those views keep what the
                    // layout already holds.
                    if (temperatureUnit.equals("C")) {
                        // The Fahrenheit reading is rounded before conversion and again after,
                        // e.g. 71.6 becomes 72, then 22.2, then 22.
                        long temp = Math.round(WeatherUtils.toCelsius(Math.round(dataHour.getTemperature())));
                        views.setTextViewText(R.id.tv_temperature_widget, temp + "");
                        views.setTextViewText(R.id.tv_temperature_type, "° C");
                    } else {
                        long temp = Math.round(dataHour.getTemperature());
                        views.setTextViewText(R.id.tv_temperature_widget, temp + "");
                        views.setTextViewText(R.id.tv_temperature_type, "° F");
                    }
                    // A refresh is requested only on this path, when the stored data is at least
                    // 1800 s (30 minutes) old; no address id is passed.
                    long age = System.currentTimeMillis() - weatherEntity.getUpdatedTime();
                    if (age >= 1800 * 1000l) {
                        requestWidgetRefresh(context, addressEntity, null);
                    }
                }
            } else {
                views.setTextViewText(R.id.tv_address_widget, addressEntity.getFormatted_address());
                String summary = WeatherUtils.translateSummary(weatherEntity.getCurrently().getSummary(), context);
                views.setTextViewText(R.id.tv_summary_widget, summary);
                views.setImageViewResource(R.id.iv_weather_status_widget, WeatherUtils.getWeatherIcon(weatherEntity.getCurrently().getIcon()));
                if (temperatureUnit.equals("C")) {
                    // Same double rounding as the hourly fallback; min and max below get it too.
                    long temp = Math.round(WeatherUtils.toCelsius(Math.round(weatherEntity.getCurrently().getTemperature())));
                    views.setTextViewText(R.id.tv_temperature_widget, temp + "");
                    views.setTextViewText(R.id.tv_temperature_type, "° C");
                    // Reads the first daily entry, so the daily list must not be empty on this
                    // path.
                    DataDay day1 = weatherEntity.getDaily().getData().get(0);
                    views.setTextViewText(R.id.min_temp, Math.round(WeatherUtils.toCelsius(Math.round(day1.getTemperatureMin()))) + "°C");
                    views.setTextViewText(R.id.max_temp, Math.round(WeatherUtils.toCelsius(Math.round(day1.getTemperatureMax()))) + "°C");
                } else {
                    long temp = Math.round(weatherEntity.getCurrently().getTemperature());
                    views.setTextViewText(R.id.tv_temperature_widget, temp + "");
                    views.setTextViewText(R.id.tv_temperature_type, "° F");
                    DataDay day1 = weatherEntity.getDaily().getData().get(0);

                    views.setTextViewText(R.id.min_temp, Math.round(day1.getTemperatureMin()) + "°F");
                    views.setTextViewText(R.id.max_temp, Math.round(day1.getTemperatureMax()) + "°F");
                }

            }
            // Set whenever weather exists, whichever branch chose the summary and temperature.
            views.setTextViewText(R.id.uv_index, weatherEntity.getCurrently().getUvIndex());
        } else {
            // The set keeps this widget from queuing a second request for an address already being
            // fetched; when a request is sent, isRefresh forces the spinner further down.
            if (!WidgetStateHelper.refreshingAddressIds.contains(addressId)) {
                requestWidgetRefresh(context, addressEntity, null);
                isRefresh = true;
            }
            views.setTextViewText(R.id.tv_address_widget, "--");
            views.setTextViewText(R.id.tv_summary_widget, "--");
            views.setImageViewResource(R.id.iv_weather_status_widget, WeatherUtils.getWeatherIcon(""));
            views.setTextViewText(R.id.tv_temperature_widget, "");
            views.setTextViewText(R.id.tv_temperature_type, "");
        }

        // Each button broadcasts back to this provider with its action and widget id, handled in
        // onReceive.
        PendingIntent nextPending = createActionIntent(context, appWidgetId, "WIDGET_NEXT");
        PendingIntent previousPending = createActionIntent(context, appWidgetId, "WIDGET_PREVIOUS");
        PendingIntent refreshPending = createActionIntent(context, appWidgetId, "WIDGET_REFRESH");

        views.setOnClickPendingIntent(R.id.iv_next_widget, nextPending);
        views.setOnClickPendingIntent(R.id.iv_previous_widget, previousPending);
        views.setOnClickPendingIntent(R.id.iv_refresh_widget, refreshPending);
        // Next and previous keep their click intents but are hidden, so they cannot be tapped from
        // this layout.
        views.setViewVisibility(R.id.iv_next_widget, View.GONE);
        views.setViewVisibility(R.id.iv_previous_widget, View.GONE);

        DebugLog.loge("isWidgetRefreshing: " + WidgetStateHelper.isRefreshing(appWidgetId));

        if (WidgetStateHelper.isRefreshing(appWidgetId)) {
            views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }
        // Overrides the state check above, so a request sent just now shows the spinner even
        // before WidgetStateHelper marks the widget.
        if (isRefresh) {
            views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        }
        Intent intent = new Intent(context, SettingActivity.class);
        // Intents that differ only in extras count as equal for PendingIntent; using the widget id
        // as the action keeps one PendingIntent per widget, so FLAG_UPDATE_CURRENT does not
        // overwrite another widget's extras.
        intent.setAction(String.valueOf(appWidgetId));
        // addressEntity cannot be null here because updateWidget starts a task only for a non-null
        // address.
        intent.putExtra("KEY_LOCATION_WIDGET", addressEntity.getFormatted_address());
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        views.setOnClickPendingIntent(R.id.main_view, pendingIntent);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Values are stored as text; parseBoolean returns true only for "true" ignoring case, so a
     * missing or null preference gives 24-hour time and Celsius.
     */
    public void loadUnitSettings(Context context) {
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
     * Used when no address is available; shows day, date and current time in the chosen format,
     * and a tap opens SettingActivity with the widget id.
     */
    public RemoteViews buildEmptyView(Context context, int appWidgetId) {
        RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.view_widget_empty);
        String dayOfTheWeek = TimeFormatter.formatToday(context, "EEE");
        String day = TimeFormatter.getCurrentDate(context);
        dayOfTheWeek += " " + day;
        String time = "";
        view.setTextViewText(R.id.tv_day_widget_empty, dayOfTheWeek);
        if (timeFormat.equals("12h")) {
            time = UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a");
        } else {
            time = UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm");
        }
        view.setTextViewText(R.id.tv_time_widget_empty, time);
        Intent mainIntent = new Intent(context, SettingActivity.class);
        mainIntent.setAction(String.valueOf(appWidgetId));
        mainIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.ll_widget_empty, pendingIntent);
        return view;
    }

    /**
     * The action is the name plus the widget id, e.g. "WIDGET_REFRESH" for widget 17 becomes
     * "WIDGET_REFRESH17", so each widget and button gets its own PendingIntent; onReceive reads
     * the plain name from the extra instead.
     */
    private PendingIntent createActionIntent(Context context, int appWidgetId, String action) {
        Intent intent = new Intent(context, KWidgetProvider.this.getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra("com.alriro.weather.forecast.live.wallpaperWIDGET_ACTION", action);
        intent.setAction(action + String.valueOf(appWidgetId));
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Callers pass either an address or an address id and null for the other; the service receives
     * both extras as given.
     */
    public void requestWidgetRefresh(Context context,
                                     Address widgetAddress,
                                     String addressId) {
        Intent intent = new Intent(context, WidgetService.class);
        intent.putExtra("WIDGET_REFRESH", "WIDGET_REFRESH");
        intent.putExtra("ADDRESS_ENTITY", widgetAddress);
        intent.putExtra("ADDRESS_ENTITY_ID", addressId);
        WidgetService.startWork(context, intent);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        try {
            Intent intent = new Intent(context, WidgetService.class);
            WidgetService.startWork(context, intent);
        } catch (Exception e) {
        }

    }

    @Override
    public void onDisabled(Context context) {
        // Called when the last widget instance is removed; refresh state is reset before the
        // service is stopped, and failures are ignored so super.onDisabled still runs.
        try {
            WidgetStateHelper.resetState(context);
            if (WeatherUtils.isServiceRunning(context, WidgetService.class)) {
                context.stopService(new Intent(context, WidgetService.class));
            }
        } catch (Exception e) {
        }
        super.onDisabled(context);
    }

    @Override
    public void onUpdate(Context context,
                         AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        // Settings are loaded once per batch, before any task starts; tasks read the fields only
        // when they finish, so a later load before then changes their output.
        loadUnitSettings(context);
        for (int appWidgetId : appWidgetIds) {
            // A failure for one widget id is swallowed so the other ids still update.
            try {
                updateWidget(context, appWidgetManager, appWidgetId);
            } catch (Exception e) {
            }
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Inner, non-static class: it reaches the provider's addressLoader, fields and
     * bindWeatherData, and each instance carries the inputs for one widget.
     */
    private class UpdateTask extends AsyncTask<String, Void, WeatherEntity> {
        private Context context;
        private AppWidgetManager appWidgetManager;
        private int appWidgetId;
        private RemoteViews view;
        private Address addressEntity;
        private String addressId;

        public UpdateTask(Context context,
                          AppWidgetManager appWidgetManager,
                          int appWidgetId,
                          RemoteViews view,
                          Address addressEntity,
                          String addressId) {
            this.context = context;
            this.appWidgetManager = appWidgetManager;
            this.appWidgetId = appWidgetId;
            this.view = view;
            this.addressEntity = addressEntity;
            this.addressId = addressId;
        }

        protected WeatherEntity doInBackground(String... urls) {
            return loadWeather(urls);
        }

        protected WeatherEntity loadWeather(String... urls) {
            // Runs on a background thread; addressLoader was set in updateWidget before this task
            // was created.
            return addressLoader.getWeather(context, addressId);
        }

        protected void applyWeather(WeatherEntity weatherEntity) {
            bindWeatherData(context, appWidgetManager, appWidgetId, view, addressEntity, addressId, weatherEntity);
        }

        /**
         * Runs on the main thread with the loaded entity, which may be null.
         */
        protected void onPostExecute(WeatherEntity weatherEntity) {
            applyWeather(weatherEntity);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class first dispatches standard widget broadcasts such as updates; the code
        // below handles only the custom button actions.
        super.onReceive(context, intent);
        if (intent == null || intent.getExtras() == null)
            return;
        Bundle extras = intent.getExtras();
        String action = "";
        // Stays -1 when the broadcast has no widget id extra.
        int appWidgetId = -1;
        if (extras.containsKey("com.alriro.weather.forecast.live.wallpaperWIDGET_ACTION")) {
            action = String.valueOf(extras.getString("com.alriro.weather.forecast.live.wallpaperWIDGET_ACTION", ""));
        }
        if (extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // Broadcasts without the custom action extra, including system widget broadcasts, stop
        // here.
        if (action.isEmpty())
            return;
        DebugLog.loge("[" + appWidgetId + "]: " + action);
        if (addressLoader == null) {
            addressLoader = new WidgetNavigator();
        }
        if (action.equals("WIDGET_NEXT")) {
            // Only changes which address the navigator selects for this widget; this method draws
            // nothing on this path.
            addressLoader.nextAddress(context, appWidgetId);
        }
        if (action.equals("WIDGET_PREVIOUS")) {
            addressLoader.previousAddress(context, appWidgetId);
        }
        if (action.equals("WIDGET_REFRESH")) {
            // Removing the id first clears any earlier in-flight marker, then the widget is marked
            // refreshing so the redraw shows the spinner, and only after that is the service asked
            // for data for this address id.
            String addressId = WidgetStateHelper.getWidgetAddressId(context, appWidgetId);
            if (WidgetStateHelper.refreshingAddressIds.contains(addressId)) {
                WidgetStateHelper.refreshingAddressIds.remove(addressId);
            }
            WidgetStateHelper.setRefreshing(appWidgetId, addressId);
            WeatherUtils.updateWidgets(context);
            requestWidgetRefresh(context, null, addressId);
        }
    }

    /**
     * Fills six slots from the first six hourly entries in list order, so the list needs at least
     * six entries; times use the given offset and the current unit and clock settings.
     */
    private void bindHourlyForecast(RemoteViews view, WeatherEntity weatherEntity, int offset) {
        int[] imgHours = new int[]{
                R.id.img_1, R.id.img_2, R.id.img_3, R.id.img_4, R.id.img_5, R.id.img_6,
        };
        int[] tvHours = new int[]{
                R.id.time_1, R.id.time_2, R.id.time_3, R.id.time_4, R.id.time_5, R.id.time_6,
        };
        int[] tvTemps = new int[]{
                R.id.temp_1, R.id.temp_2, R.id.temp_3, R.id.temp_4, R.id.temp_5, R.id.temp_6,
        };
        ArrayList<DataHour> data = weatherEntity.getHourly().getData();
        int len = imgHours.length;
        for (int i = 0; i < len; i++) {
            String time = "";
            if (!timeFormat.equals("12h")) {
                time = TimeFormatter.formatTime(data.get(i).getTime() * 1000L, offset, "HH:mm");
                time = time.toUpperCase();
            } else {
                // Some locales write the marker with periods; removing them and upper-casing turns
                // e.g. "02:00p.m." into "02:00PM".
                time = TimeFormatter.formatTime(data.get(i).getTime() * 1000L, offset, "hh:mma");
                time = time.replaceAll("\\.", "");
                time = time.toUpperCase();
            }
            view.setTextViewText(tvHours[i], time);
            if (temperatureUnit.equals("C")) {
                // Unlike the main reading, the hourly value is converted without rounding first,
                // then rounded once.
                long temp = Math.round(WeatherUtils.toCelsius(data.get(i).getTemperature()));
                view.setTextViewText(tvTemps[i], String.valueOf(temp) + "°C");

            } else {
                long temp = Math.round(data.get(i).getTemperature());
                view.setTextViewText(tvTemps[i], String.valueOf(temp) + "°F");
            }
            view.setImageViewResource(imgHours[i], WeatherUtils
                    .getWeatherIcon(data.get(i).getIcon()));
        }
    }

}
