/*
 * Keeps home-screen weather widgets current from a queued background job. startWork enqueues
 * intents, and onHandleWork turns a WIDGET_REFRESH extra into an Address for refreshForAddress. If
 * a current-location Address has no coordinates, refreshForAddress asks for a location; otherwise
 * WeatherRefreshTask reads cached weather keyed by "lat,lng" and only sends a network request when
 * that data is missing or 30 minutes old. Replies arrive through RequestListener. onSuccess hands
 * the reply to LocationLookupTask, which either saves parsed weather or builds a current Address
 * and refreshes again, while onFailure runs WeatherLoadTask to redraw from stored data.
 * Separately, a Handler message redraws the widgets every 30 minutes for as long as the service is
 * alive.
 */
package com.alriro.weather.forecast.live.wallpaper.service;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.MyJobIntentService;

import com.alriro.weather.forecast.live.wallpaper.R;
import com.alriro.weather.forecast.live.wallpaper.util.PermissionHelper;
import com.alriro.weather.forecast.live.wallpaper.util.WeatherUtils;
import com.alriro.weather.forecast.live.wallpaper.database.ApplicationModules;
import com.alriro.weather.forecast.live.wallpaper.database.PreferenceHelper;
import com.alriro.weather.forecast.live.wallpaper.models.LocationNetwork;
import com.alriro.weather.forecast.live.wallpaper.models.location.Address;
import com.alriro.weather.forecast.live.wallpaper.models.location.Geometry;
import com.alriro.weather.forecast.live.wallpaper.models.location.Location;
import com.alriro.weather.forecast.live.wallpaper.models.weather.WeatherEntity;
import com.alriro.weather.forecast.live.wallpaper.network.CurrentLocationFinder;
import com.alriro.weather.forecast.live.wallpaper.network.RequestListener;
import com.alriro.weather.forecast.live.wallpaper.network.RequestType;
import com.alriro.weather.forecast.live.wallpaper.network.WeatherRequest;
import com.alriro.weather.forecast.live.wallpaper.widgets.WidgetStateHelper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.UtilsLib;

/**
 * WidgetService
 * <p/>
 * Background job service that refreshes the weather data shown by the widgets.
 */
public class WidgetService extends MyJobIntentService implements Handler.Callback, RequestListener {

    private Context context;
    /**
     * The what code of the periodic redraw message. scheduleRefresh and cancelRefresh match only
     * this code, so they never touch other messages.
     */
    final private int refreshMessageWhat = 22;
    /**
     * Created lazily in scheduleRefresh, with this service as its Callback. It is first called
     * from onCreate.
     */
    private Handler handler;
    private CurrentLocationFinder locationClient;
    private WeatherRequest weatherClient;
    private LocationLookupTask locationTask;

    /**
     * The latest cache lookup started by refreshForAddress, kept so that a repeat request for the
     * same coordinates can cancel it.
     */
    WeatherRefreshTask refreshTask = null;
    WeatherLoadTask loadTask = null;
    /**
     * Assigned only when onHandleWork falls back to looking up the Address by id. Otherwise it
     * keeps its previous value.
     */
    String addressId;

    public static void startWork(Context mContext, Intent work) {
        try {
            // 103400 is this service's job id, which differs from the 103230 used by
            // WidgetTransService. A failure to enqueue is only printed.
            enqueueWork(mContext, WidgetService.class, 103400, work);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        locationClient = new CurrentLocationFinder(this);
        weatherClient = new WeatherRequest(this);
        // 1800000 ms is 30 minutes, so the first widget redraw is armed as soon as the service is
        // created.
        scheduleRefresh(1800000L);
        try {
            DebugLog.logd("register ACTION_TIME_TICK");
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Only extras containing WIDGET_REFRESH do anything. Intents without extras, or with other
        // keys, are ignored silently.
        if (intent != null) {
            if (intent.getExtras() != null) {
                try {
                    Bundle bundle = intent.getExtras();
                    if (bundle.containsKey("WIDGET_REFRESH")) {
                        // The serialized Address takes priority and the id lookup is the fallback.
                        // If both give null, nothing is refreshed.
                        Address address = (Address) bundle.getSerializable("ADDRESS_ENTITY");
                        if (address == null) {
                            addressId = bundle.getString("ADDRESS_ENTITY_ID");
                            address = WeatherUtils.getAddressById(context, addressId);
                        }
                        if (address != null) {
                            DebugLog.logd("WIDGET_REFRESH MANUAL: " + address.getFormatted_address());
                            refreshForAddress(address);
                        }
                    }
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
            }
        }
    }

    @Override
    public boolean onStopCurrentWork() {
        // Removes the pending periodic redraw.
        cancelRefresh();
        return true;
    }


    @Override
    public void onDestroy() {
        try {
            cancelRefresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }


    public void refreshForAddress(Address address) {
        // Does nothing when there is no network connection or the address is null.
        if (UtilsLib.isNetworkConnect(context) && address != null) {
            DebugLog.logd("address_id: " + address.getFormatted_address());

            // Defaults to true, so a failure while reading the power state does not block the
            // refresh.
            boolean isScreenOn = true;
            try {
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    isScreenOn = pm.isInteractive();
                } else {
                    //noinspection deprecation
                    isScreenOn = pm.isScreenOn();
                }
            } catch (Exception e) {
            }
            // Refreshes are skipped while the screen is off, although the Handler redraw still
            // fires on its timer.
            if (!isScreenOn) return;
            // Without coordinates there is no cache key, so the location is requested instead:
            // from CurrentLocationFinder, and also from LocationService when location permission
            // is granted.
            if (address.isCurrentAddress && address.getGeometry() == null) {
                locationClient.findLocation(context);
                if (PermissionHelper.getInstance().hasLocationPermission(context)) {
                    Intent service = new Intent(context, LocationService.class);
                    LocationService.enqueue(context, service);
                }
            } else {
                double latitude = address.getGeometry().getLocation().getLat();
                double longitude = address.getGeometry().getLocation().getLng();
                // Keeps one cache lookup in flight per address. A cancelled AsyncTask skips
                // onPostExecute, so the older lookup for the same address never sends a request.
                if (refreshTask != null && refreshTask.coordinates.equals(latitude + "," + longitude)) refreshTask.cancel(true);
                // The key is latitude and longitude joined by a comma, so 21.5 and 105.25 give
                // "21.5,105.25". The same string serves as the cache key and later as the request
                // tag.
                final String coordinates = latitude + "," + longitude;
                refreshTask = new WeatherRefreshTask(this, coordinates, latitude, longitude);
                refreshTask.execute("");
            }
        }
    }

    /**
     * Each success starts a new lookup task and cancels the previous one for the same id, whose
     * result is then dropped.
     */
    @Override
    public void onSuccess(RequestType type, String result, String addressId) {
        // String.valueOf turns a null addressId into the text "null", so the comparison never
        // throws on null.
        if (locationTask != null && String.valueOf(addressId).equals(locationTask.addressId)) {
            locationTask.cancel(true);
            locationTask = null;
        }
        locationTask = new LocationLookupTask(type, this, result, addressId);

        locationTask.execute("");

        // Runs right after the task is started, while it is still working in the background, so
        // this redraw shows data stored before this reply was saved.
        WeatherUtils.updateWidgets(context);
    }

    /**
     * Any parse failure returns null. processResult then hits that null inside its own try block.
     */
    private LocationNetwork parseLocation(String response) {
        try {
            Gson gson = new Gson();
            JsonObject obj = gson.fromJson(response, JsonObject.class);

            return gson.fromJson(obj, new TypeToken<LocationNetwork>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onFailure(RequestType type, int status, String tag) {
        // Only failed weather requests are handled. The tag is the coordinate string set by
        // handleResult, and it is used as the id for the stored-data lookup.
        if (type.equals(RequestType.WEATHER_REQUEST)) {
            if (loadTask != null) loadTask.cancel(true);
            loadTask = new WeatherLoadTask(this, tag);
            loadTask.execute("");
        }
    }

    /**
     * Removing any pending message first keeps at most one redraw queued. Each call restarts the
     * full delay.
     */
    public void scheduleRefresh(long ms) {
        if (handler == null) handler = new Handler(this);
        handler.removeMessages(refreshMessageWhat);
        Message msg = new Message();
        msg.what = refreshMessageWhat;
        handler.sendMessageDelayed(msg, ms);
    }

    public void cancelRefresh() {
        if (handler != null) {
            handler.removeMessages(refreshMessageWhat);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Rescheduling from here makes the redraw repeat every 30 minutes until cancelRefresh
        // removes the message.
        if (msg.what == refreshMessageWhat) {
            WeatherUtils.updateWidgets(context);
            if (context != null) {
                scheduleRefresh(1800000L);
            }
        }
        return false;
    }


    /**
     * Parses a reply off the main thread. onResult is empty, so the returned true is never used.
     */
    private class LocationLookupTask extends AsyncTask<String, Void, Boolean> {
        private Context context;
        private String response;
        private String addressId;
        private RequestType type;
        private WeatherEntity weather = null;

        LocationLookupTask(RequestType inputType, Context ctx, String inputResult, String addressId) {
            type = inputType;
            response = inputResult;
            this.addressId = addressId;
            context = ctx;
        }

        protected Boolean doInBackground(String... parameters) {
            return processResult(parameters);
        }

        @Override
        protected void onPostExecute(Boolean results) {
            onResult(results);
        }

        protected void onResult(Boolean result) {

        }

        protected Boolean processResult(String... params) {

            // For weather replies, the parsed entity is stamped with the current time, saved under
            // addressId (if not null), and the id's refreshing state is cleared. If parsing
            // returns null, nothing changes.
            if (type.equals(RequestType.WEATHER_REQUEST)) {
                weather = WeatherUtils.parseWeather(response);
                if (weather != null) {

                    // WeatherRefreshTask compares this timestamp against its 30-minute window to
                    // decide whether the cache is still fresh.
                    weather.setUpdatedTime(System.currentTimeMillis());
                    if (addressId != null) {
                        ApplicationModules.getInstance().saveWeatherData(WidgetService.this.context, addressId, weather);
                    }

                    WidgetStateHelper.clearRefreshing(addressId);
                    if (WidgetStateHelper.refreshingAddressIds.contains(addressId)) {
                        WidgetStateHelper.refreshingAddressIds.remove(addressId);
                    }

                }

            } else if (type.equals(RequestType.CURRENT_LOCATION_IP)) {

                LocationNetwork cityNetwork = parseLocation(response);
                Address location = new Address();
                location.isCurrentAddress = true;

                // If cityNetwork is null, the first call throws. The catch then gives the Address
                // only a fallback name and no geometry, so refreshForAddress takes the
                // location-request branch again.
                try {
                    location.setFormatted_address(cityNetwork.getCity() + "," + cityNetwork.getCountry());
                    location.setGeometry(new Geometry(new Location(cityNetwork.getLatitude(), cityNetwork.getLongitude())));

                    PreferenceHelper.saveObjectSPR(location, "KEY_OBJECT_ADDRESS", context);
                    //cập nhật bắt buộc thời tiết
                    PreferenceHelper.saveKeyWeatherDataCurAllChange(context, ApplicationModules.IS_NEED_UPDATE_CURRENT);
                } catch (Exception e) {
                    location.setFormatted_address(context.getString(R.string.txt_advertisement));
                }
                // Once coordinates are set, this re-enters refreshForAddress and reaches the
                // cache-lookup path with the new "lat,lng" key.
                refreshForAddress(location);
            }


            return true;
        }

    }


    /**
     * After a failed request, reads stored weather by id in the background, then updates the
     * refreshing state and redraws the widgets.
     */
    private class WeatherLoadTask extends AsyncTask<String, Void, WeatherEntity> {
        private Context context;
        private String addressId;

        public WeatherLoadTask(Context inputContext, String addressId) {
            context = inputContext;
            this.addressId = addressId;
        }

        protected WeatherEntity doInBackground(String... parameters) {
            return loadWeather(parameters);
        }

        @Override
        protected void onPostExecute(WeatherEntity results) {
            updateWidget(results);
        }

        protected WeatherEntity loadWeather(String... inputLocation) {
            return ApplicationModules.getInstance().getWeatherData(context, this.addressId);
        }

        protected void updateWidget(WeatherEntity inputWeather) {
            // Missing stored data adds the id to refreshingAddressIds. The only place ids are
            // removed is the success path in LocationLookupTask.
            if (inputWeather == null) {
                WidgetStateHelper.refreshingAddressIds.add(addressId);
            }
            WidgetStateHelper.clearRefreshing(addressId);
            WeatherUtils.updateWidgets(WidgetService.this.context);
        }
    }

    /**
     * Reads cached weather for a "lat,lng" key in the background, then either reuses it or sends a
     * new request in onPostExecute.
     */
    private class WeatherRefreshTask extends AsyncTask<String, Void, WeatherEntity> {
        private Context context;
        private String coordinates;
        private double latitude, longitude;

        public WeatherRefreshTask(Context ctx, String coord, double lat, double lng) {
            context = ctx;
            coordinates = coord;
            latitude = lat;
            longitude = lng;
        }

        protected WeatherEntity doInBackground(String... parameters) {
            return loadWeather(parameters);
        }

        protected void onPostExecute(WeatherEntity results) {
            handleResult(results);
        }

        protected WeatherEntity loadWeather(String... inputLocation) {
            return ApplicationModules.getInstance().getWeatherData(context, this.coordinates);
        }

        protected void handleResult(WeatherEntity weather) {
            // A coordinate of exactly 0 on either axis does nothing, neither a redraw nor a
            // request. For example, latitude 0.0 with longitude 30.0 is skipped.
            if (latitude != 0 && longitude != 0) {
                // Cached data younger than 30 minutes is reused instead of requesting again
                if (weather != null && System.currentTimeMillis() - weather.getUpdatedTime() < 1800000L) {
                    WidgetStateHelper.clearRefreshing(WeatherUtils.createAddressId(latitude, longitude));
                    // The redraw runs 1000 ms later, through a Handler created in onPostExecute.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            WeatherUtils.updateWidgets(WidgetService.this.context);
                        }
                    }, 1000);
                } else {
                    // Tagging the request with the same "lat,lng" string lets onFailure look up
                    // stored data by the key this task used.
                    weatherClient.setRequestTag(latitude + "," + longitude);
                    weatherClient.getWeatherDataThirtyMinutes(latitude, longitude, 0);
                }
            }
        }
    }
}
