/*
 * Keeps an ongoing notification showing the current temperature and conditions for one place. Each
 * intent picks an address, either the stored current location or the first saved address, and
 * reads cached weather for its "lat,lng" key on a background task. Cached data under 15 minutes
 * old is shown and nothing more; missing or older data triggers a network request whose result a
 * second task parses, shows and saves back under the same key. Both tasks write the weather field
 * that showNotification reads, and notification id 1122 is used both to post and to cancel.
 */
package com.alriro.weather.forecast.live.wallpaper.service;

import android.annotation.SuppressLint;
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
import android.util.Log;
import android.widget.RemoteViews;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alriro.weather.forecast.live.wallpaper.MainActivity;
import com.alriro.weather.forecast.live.wallpaper.R;
import com.alriro.weather.forecast.live.wallpaper.util.NotificationHelper;
import com.alriro.weather.forecast.live.wallpaper.util.WeatherUtils;
import com.alriro.weather.forecast.live.wallpaper.database.ApplicationModules;
import com.alriro.weather.forecast.live.wallpaper.database.Preference;
import com.alriro.weather.forecast.live.wallpaper.database.PreferenceHelper;
import com.alriro.weather.forecast.live.wallpaper.models.location.Address;
import com.alriro.weather.forecast.live.wallpaper.models.weather.Currently;
import com.alriro.weather.forecast.live.wallpaper.models.weather.WeatherEntity;
import com.alriro.weather.forecast.live.wallpaper.network.RequestListener;
import com.alriro.weather.forecast.live.wallpaper.network.RequestType;
import com.alriro.weather.forecast.live.wallpaper.network.WeatherRequest;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.lang.reflect.Type;
import java.util.List;

public class NotificationService extends IntentService implements Response.ErrorListener, RequestListener{
    // user data
    private Address address = new Address();
    /**
     * Written by both background tasks and read by showNotification, which does nothing while it
     * is null.
     */
    private WeatherEntity weather;
    /**
     * Only one parse task is kept; a newer response cancels the running one.
     */
    private WeatherFetchTask weatherTask;
    /**
     * Shown as the notification's address line and used as the channel name.
     */
    private String formattedAddress;

    private PreferenceHelper preferences = new PreferenceHelper();

    public NotificationService() {
        super("NotificationService");
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        fetchLocationWeather();
    }

    public void fetchLocationWeather() {
        // With current location on, the address stored under KEY_OBJECT_ADDRESS is used; otherwise
        // the first saved address, if any.
        boolean isCurrentLocation = preferences.getBooleanSPR("KEY_CURRENT_LOCATION", this);

        Type type = new TypeToken<Address>(){}.getType();
        // Cleared first so an address from an earlier intent is not reused.
        address = null;

        if(isCurrentLocation) {
            address = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", type, this);
        } else {
            List<Address> addresses = Preference.getAddressList(this);
            if(addresses != null && addresses.size() > 0)
                address = addresses.get(0);
        }

        // With no address the posted notification is removed and no weather is looked up.
        if(address == null) NotificationManagerCompat.from(this).cancel(1122);

        if (address == null || address.getGeometry() == null || address.getGeometry().getLocation() == null) return;

        formattedAddress = address.getFormatted_address();
        double latitude = address.getGeometry().getLocation().getLat();
        double longitude = address.getGeometry().getLocation().getLng();
        synchronized (this) {
            // Doubles joined with a comma, for example "10.5,106.7", the same key form LockScreen
            // saves under.
            String key = latitude+","+longitude;
            new CachedWeatherTask(NotificationService.this, key, latitude,longitude).execute("");
        }
    }

    /**
     * When KEY_NOTIFICATION_ONGOING is off, id 1122 is cancelled instead, so turning the setting
     * off removes the notification on the next run. The channel calls that need Android 8.0 are
     * guarded by the SDK check below.
     */
    @SuppressLint("NewApi")
	public void showNotification() {

        if (!preferences.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this)) {
            NotificationManagerCompat.from(this).cancel(1122);
            return;
        }

        if(weather == null) return;

        Currently currently = weather.getCurrently();
        String data;
        int temperature;

        // get data, temperature, string temperature
        boolean fahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", this));
        // Settings are stored as strings, and anything but "true" (case ignored) reads as false,
        // so Celsius applies unless Fahrenheit is set.
        if (fahrenheit) {
            // temperature first holds the rounded value shown in the text, then becomes the
            // small-icon index.
            temperature = (int) Math.round(currently.getTemperature()); // fahrenheit
            data = temperature + "\u00B0F" + " (" + WeatherUtils.translateSummary(currently.getSummary(), this) + ")";
            // negative temperatures map to their own icon indices
            if(-130 <= temperature && temperature <= -1) {
            	// For example -5°F becomes 145, so -130 to -1 map to 141 to 270.
            	temperature = (140 - temperature);
            }

        } else {
            temperature = (int) Math.round(WeatherUtils.toCelsius(currently.getTemperature()));
            data = temperature + "\u00B0C" + " (" + WeatherUtils.translateSummary(currently.getSummary(), this) + ")";
            
            // negative temperatures map to their own icon indices
            if(-60 <= temperature && temperature <= -1) {
            	// For example -5°C becomes 65, so -60 to -1 map to 61 to 120.
            	temperature = (60-temperature);
            }
        }

        // remote view
        RemoteViews expandedView 	= new RemoteViews(getPackageName(), R.layout.custom_layout_notification);
        Intent intent 				= new Intent(this, MainActivity.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // Tapping the notification opens MainActivity and clears activities above it.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

        // builder for check version compat
        Notification.Builder builder;

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = formattedAddress;
            final String NOTIFICATION_CHANNEL_ID = "com.alriro.weather.forecast.live.wallpaper_Notification_weather_1.57.188";
            Log.d("ChannelID", NOTIFICATION_CHANNEL_ID);
            try {
                // Every other channel of the app is deleted before this one is created, leaving
                // this channel as the only one; errors in the cleanup are printed and ignored.
                List<NotificationChannel> channels = mNotificationManager.getNotificationChannels();
                for (NotificationChannel channel: channels) {
                    if (!NOTIFICATION_CHANNEL_ID.equals(channel.getId())) {
                        mNotificationManager.deleteNotificationChannel(channel.getId());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Low importance posts without sound.
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
            builder = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID);
            mNotificationManager.createNotificationChannel(mChannel);
        } else {
            builder = new Notification.Builder(this);
        }
        
        if (fahrenheit) {
        	// The small icon is picked by the index computed above, from separate Fahrenheit and
        	// Celsius icon sets.
        	builder.setSmallIcon(NotificationHelper.getFahrenheitIcon(temperature));
		} else {
			builder.setSmallIcon(NotificationHelper.getCelsiusIcon(temperature));
		}        
        
        String time24h = UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm");    
        String time12h = time24h;
        
        // The time line is 24-hour HH:mm unless KEY_FORMAT_TIME_12H is true, and then hh:mm with
        // AM/PM.
        if(is12HourFormat()) {
        	time12h = UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a");
        }

        // set data into remote view
        expandedView.setTextViewText(R.id.tv_temperature_second, data);
        expandedView.setTextViewText(R.id.tv_address_second, formattedAddress);
        expandedView.setImageViewResource(R.id.iv_large_weather, WeatherUtils.getWeatherIcon(currently.getIcon()));
        expandedView.setImageViewResource(R.id.iv_small_weather, WeatherUtils.getWeatherIcon(currently.getIcon()));
        expandedView.setTextViewText(R.id.tv_time_system,time12h);

        builder.setAutoCancel(true);
        builder.setContentIntent(pendingIntent);
        builder.setContent(expandedView);
        builder.setContentTitle("Check Title");
        builder.setContentText("Check");
        // Ongoing keeps the notification from being swiped away, and FLAG_NO_CLEAR below keeps
        // clear-all from removing it.
        builder.setOngoing(true);
        
        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_NO_CLEAR;
        
        // Reusing id 1122 replaces the earlier notification instead of adding another.
        mNotificationManager.notify(1122, notification);
    }
    
    public boolean is12HourFormat() {
		// Parsed the same way as the Fahrenheit setting: only "true" turns on the 12-hour format.
		return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", NotificationService.this));
	}

    @Override
    public void onSuccess(RequestType requestType, String result, String tag) {

        // Parsing runs in a task, so this callback returns at once.
        if(requestType.equals(RequestType.NOTIFI_TEMP_WEATHER)) {

            if(weatherTask != null) {
                weatherTask.cancel(true);
                weatherTask = null;
            }
            weatherTask = new WeatherFetchTask(this, result);
            weatherTask.execute("");
        }
    }

    /**
     * Parses a response off the main thread, updates the shared weather only when parsing
     * succeeds, and shows the notification from the last good weather either way. A new entity is
     * then stamped with the current time, given the address text and saved under the "lat,lng"
     * key, so the next run finds it fresh.
     */
    private class WeatherFetchTask extends AsyncTask<String, Integer, Boolean> {
        private String result;
        private Context context;
        private WeatherEntity entity = null;

        WeatherFetchTask(Context context, String result) {
            this.result = result;
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            entity = WeatherUtils.parseWeather(result);
            if (entity != null) {
                weather = entity;
            }
            showNotification();
            if(entity != null) {
                entity.setUpdatedTime(System.currentTimeMillis());
                if (address != null) {
                    entity.setAddressFormatted(address.getFormatted_address());
                    try {
                        String key = address.getGeometry().getLocation().getLat()+","+address.getGeometry().getLocation().getLng();
                          ApplicationModules.getInstance().saveWeatherData(context, key, entity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return true;
        }

        /**
         * Empty hook run on the main thread after parsing.
         */
        protected void onFetched(Boolean result) {}

        @Override
        protected void onPostExecute(Boolean result) {
            onFetched(result);
        }
    }
    
    /**
     * Reads the cached entity for the key in the background and stores it straight into the
     * weather field, so showNotification can use it.
     */
    private class CachedWeatherTask extends AsyncTask<String, Integer, WeatherEntity>{
    	
    	double latitude, longitude;
		private Context context;
		private String key;
        
        public CachedWeatherTask(Context context, String key, double latitude, double longitude) {
    		this.context= context;
    		this.key 	= key;
    		this.latitude 	= latitude;
    		this.longitude 	= longitude;
		}
        
        @Override
        protected WeatherEntity doInBackground(String... params) {
            weather = ApplicationModules.getInstance().getWeatherData(context, key);
        	return weather;
        }
        
        @Override
        protected void onPostExecute(WeatherEntity result) {
            if(result != null) {
                showNotification();
                // 15 * 60 * 1000 = 900000 ms, so data updated 10 minutes ago is used as it is,
                // while 20-minute-old data is shown first and then refreshed.
                long timeMaxAvailable = 15 * 60 * 1000;
                if(System.currentTimeMillis() - result.getUpdatedTime() < timeMaxAvailable) {
                    String time = UtilsLib.getDateTime(result.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss");
                    DebugLog.loge("\nUse data in DB - Data updated: " + time);
                    return;
                }
            }
            // Missing or stale: the place's forecast is fetched, and onSuccess shows it.
            new WeatherRequest(RequestType.NOTIFI_TEMP_WEATHER, NotificationService.this).getWeatherData(latitude, longitude, 0);
        }
    }

    @Override
    public void onFailure(RequestType requestType, int statusCode, String content) {}

    @Override
    public void onErrorResponse(VolleyError error) {}
}
