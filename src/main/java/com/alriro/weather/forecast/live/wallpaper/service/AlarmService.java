/*
 * Runs on an IntentService worker thread when an intent with an HOUR_OF_DAY extra arrives, and
 * refreshes a weather notification only during the last minutes of that hour. It picks the saved
 * current-location address or the first stored address, reads cached weather for its coordinates,
 * and shows a notification at once. It asks the network for new data only when that cache is
 * missing or at least 15 minutes old. A NOTIFI_WEATHER response is parsed and saved on an
 * AsyncTask, whose completion updates the shared weather field and shows the notification again.
 */
package com.alriro.weather.forecast.live.wallpaper.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alriro.weather.forecast.live.wallpaper.MainActivity;
import com.alriro.weather.forecast.live.wallpaper.util.WeatherUtils;
import com.alriro.weather.forecast.live.wallpaper.database.ApplicationModules;
import com.alriro.weather.forecast.live.wallpaper.database.Preference;
import com.alriro.weather.forecast.live.wallpaper.database.PreferenceHelper;
import com.alriro.weather.forecast.live.wallpaper.models.location.Address;
import com.alriro.weather.forecast.live.wallpaper.models.weather.Currently;
import com.alriro.weather.forecast.live.wallpaper.models.weather.WeatherEntity;
import com.alriro.weather.forecast.live.wallpaper.network.WeatherRequest;
import com.alriro.weather.forecast.live.wallpaper.network.RequestListener;
import com.alriro.weather.forecast.live.wallpaper.network.RequestType;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.lang.reflect.Type;
import java.util.List;

public class AlarmService extends IntentService implements Response.ErrorListener, RequestListener {

    /**
     * Reset in updateWeather before each refresh; WeatherTask reads it later to save the parsed
     * weather under the same coordinates.
     */
    private Address address = new Address();
    /**
     * Used as the notification title and, on Android O and later, as the channel name; set only
     * once an address with coordinates is found.
     */
    private String formattedAddress;

    private PreferenceHelper preferences = new PreferenceHelper();

    /**
     * Holds the latest parse task so a newer response can cancel one still running.
     */
    private WeatherTask weatherTask;

    /**
     * The weather that showNotification renders; while it is null no notification is posted.
     */
    private WeatherEntity weather;

    /**
     * Names the worker thread that IntentService uses for onHandleIntent.
     */
    public AlarmService() {
        super("AlarmService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents without extras or without the hour key are ignored, so starting the service with
        // no extras does nothing.
        if (intent == null || intent.getExtras() == null || !intent.getExtras().containsKey("HOUR_OF_DAY"))
            return;

        int hourOfDay = intent.getExtras().getInt("HOUR_OF_DAY");
        // The current hour and minute come from formatting the clock as two-digit strings, e.g.
        // "07" and "58" parse to 7 and 58.
        int hour = Integer.parseInt(UtilsLib.getDateTime(System.currentTimeMillis(), "HH"));
        int minute = Integer.parseInt(UtilsLib.getDateTime(System.currentTimeMillis(), "mm"));

        DebugLog.loge("hour: " + hourOfDay);
        DebugLog.loge("currentHour: " + hour);
        DebugLog.loge("currentMinutes: " + minute);

        // Runs only in minutes 55-59 of the requested hour, where the daily alarms are set. For
        // example, with extra 7 it runs at 07:55-07:59, and a delivery at 07:06 is skipped.
        if (hourOfDay == hour && minute >= 55) {
            updateWeather();
        }

    }

    /**
     * Builds the text from weather.getCurrently() in Celsius by default, rounded with Math.round
     * (e.g. 21.6 becomes 22). It switches to the raw rounded value with °F only when the
     * KEY_FAHRENHEIT_TEMPERATURE string parses as true; any other string, including null, keeps
     * Celsius. Every post uses id 1100, so each call replaces the previous notification, and
     * tapping it opens MainActivity in a cleared task.
     */
    private void showNotification() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Notification.Builder builder = null;

        // With a cache miss and no network answer yet, weather is null and nothing is posted.
        if (weather != null) {
            String text;
            Currently currently = weather.getCurrently();
            text = "" + Math.round(WeatherUtils.toCelsius(currently.getTemperature())) + "°C" + " (" + WeatherUtils.translateSummary(currently.getSummary(), this) + ")";
            String unit = PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", this);
            boolean fahrenheitTemperature = Boolean.parseBoolean(unit);
            if (fahrenheitTemperature)
                text = "" + Math.round(currently.getTemperature()) + "°F" + " (" + WeatherUtils.translateSummary(currently.getSummary(), this) + ")";

            int drawable = WeatherUtils.getWeatherIcon(currently.getIcon());

            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

            // Android O and later needs a channel before posting; the builder is bound to the same
            // id as the channel created below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                CharSequence appName = formattedAddress;
                CharSequence descriptionText = formattedAddress;

                int importance = NotificationManager.IMPORTANCE_LOW;

                // Remove every other channel, then create the weather channel
                try {
                    // Channels with any other id are deleted so this one remains; an error while
                    // listing or deleting is printed and the channel is still created.
                    List<NotificationChannel> list = notificationManager.getNotificationChannels();
                    for (NotificationChannel channel : list) {
                        if (!"com.alriro.weather.forecast.live.wallpaper_Notification_weather_1.57.188".equals(channel.getId()))
                            notificationManager.deleteNotificationChannel(channel.getId());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                NotificationChannel notiChannel = new NotificationChannel("com.alriro.weather.forecast.live.wallpaper_Notification_weather_1.57.188", descriptionText, importance);
                builder = new Notification.Builder(this, "com.alriro.weather.forecast.live.wallpaper_Notification_weather_1.57.188");

                notificationManager.createNotificationChannel(notiChannel);
            } else {
                builder = new Notification.Builder(this);
            }

            // FLAG_CANCEL_CURRENT cancels any earlier pending intent with request code 0 for this
            // activity intent and issues a new one.
            PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            builder.setContentIntent(pIntent);

            builder.setContentTitle(formattedAddress)
                    .setContentText(text)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setSmallIcon(drawable);

            notificationManager.notify(1100, builder.build());
        }
    }

    /**
     * With KEY_CURRENT_LOCATION true it reads the saved current-location object; otherwise it
     * takes the first stored address, or null when the list is null or empty. With no address,
     * notification 1100 is cancelled. Without geometry or location the method stops. Otherwise
     * cached weather is shown at once, and a network request is sent only when the cache is
     * missing or stale and the network is up.
     */
    private void updateWeather() {
        boolean currentLocation = preferences.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        Type objectAddress = new TypeToken<Address>() {
        }.getType();
        // Cleared first so an address from an earlier run cannot be reused when neither source
        // yields one.
        address = null;
        if (currentLocation) {
            address = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", objectAddress, this);
        } else {
            List<Address> addressList = Preference.getAddressList(this);
            if (addressList != null && addressList.size() != 0)
                address = addressList.get(0);
        }


        if (address == null) {
            NotificationManagerCompat.from(this).cancel(1100);
        }

        if (address == null || address.getGeometry() == null || address.getGeometry().getLocation() == null) {
            return;
        }

        formattedAddress = address.getFormatted_address();
        double lat = address.getGeometry().getLocation().getLat();
        double lng = address.getGeometry().getLocation().getLng();
        // The key joins the two doubles with a comma, e.g. 21.03 and 105.85 give "21.03,105.85";
        // WeatherTask builds the same key when saving.
        String latLon = lat + "," + lng;
        WeatherEntity entity = ApplicationModules.getInstance().getWeatherData(this, latLon);

        weather = entity;
        showNotification();

        // Cached data younger than 15 minutes is fresh enough
        if (entity != null) {
            long timeData = entity.getUpdatedTime();
            long timeDown = System.currentTimeMillis();
            // Example: data updated 10 minutes ago gives 600000 ms, under 900000, so the method
            // returns; at 20 minutes the request below is sent.
            if ((timeDown - timeData) < 15 * 60 * 1000) {
                DebugLog.loge("\nUse data in DB - Data updated: " + UtilsLib.getDateTime(entity.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
                return;
            }
        }

        // The answer arrives in onSuccess as NOTIFI_WEATHER; with no network the method ends and
        // the cached notification stays.
        if (WeatherUtils.isNetworkAvailable(this))
            new WeatherRequest(RequestType.NOTIFI_WEATHER, this).getWeatherData(lat, lng, 0);
    }

    /**
     * Parses a response off the main thread, stamps and saves it, then hands it back to the
     * service on the main thread in onPostExecute.
     */
    private class WeatherTask extends AsyncTask<String, Void, Boolean> {

        Context context;
        String responseData;
        WeatherEntity weather = null;

        WeatherTask(Context context, String responseData) {
            this.responseData = responseData;
            this.context = context;
            this.weather = null;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return loadAndSaveWeather(params);
        }

        @Override
        protected void onPostExecute(Boolean hasWeather) {
            onWeatherLoaded(hasWeather);
        }

        /**
         * Stamps the parse time so the 15-minute check in updateWeather treats the data as fresh.
         * It saves under the outer address's "lat,lng" key when that address is set; a save error,
         * such as missing geometry, is printed and skipped. It returns true even when parsing
         * yields null.
         */
        protected Boolean loadAndSaveWeather(String... params) {

            weather = WeatherUtils.parseWeather(responseData);
            if (weather != null) {
                weather.setUpdatedTime(System.currentTimeMillis());

                if (address != null) {
                    weather.setAddressFormatted(address.getFormatted_address());
                    try {
                        double lat = address.getGeometry().getLocation().getLat();
                        double lng = address.getGeometry().getLocation().getLng();
                        String latLon = lat + "," + lng;
                        ApplicationModules.getInstance().saveWeatherData(context, latLon, weather);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            return true;
        }

        /**
         * If parsing gave null, the outer weather keeps its earlier value, so the notification is
         * rebuilt from the older data.
         */
        protected void onWeatherLoaded(Boolean isSuccessfully) {
            if (weather != null)
                AlarmService.this.weather = weather;
            showNotification();
        }

    }

    /**
     * A network error leaves the notification already shown unchanged.
     */
    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onSuccess(RequestType requestType, String data, String tag) {
        // Only NOTIFI_WEATHER responses are handled; an earlier parse task still held is cancelled
        // before the new one starts.
        if (requestType.equals(RequestType.NOTIFI_WEATHER)) {
            if (weatherTask != null) {
                weatherTask.cancel(true);
                weatherTask = null;
            }
            weatherTask = new WeatherTask(this, data);
            weatherTask.execute("");
        }
    }

    @Override
    public void onFailure(RequestType requestType, int responseCode, String responseString) {

    }
}
