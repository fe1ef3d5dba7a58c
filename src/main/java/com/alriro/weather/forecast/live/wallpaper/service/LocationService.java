/*
 * Runs as enqueued job work that finds the device's current place name and saves it as the
 * current-location address. onHandleWork connects a GoogleApiClient, then blocks on a latch until
 * a broadcast on the location service action arrives or 60 seconds pass. Once connected, it asks
 * the fused provider for one high-accuracy fix; each fix starts FetchAddressIntentService, whose
 * result returns through AddressResultReceiver and AddressResultTask. An empty or failed geocode
 * falls back to a reverse-geocode web request parsed by AddressDetailsTask. A saved address and
 * most failure paths send that broadcast, which releases the latch; a saved address also refreshes
 * widgets and the ongoing notification alarm.
 */
package com.alriro.weather.forecast.live.wallpaper.service;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.MyJobIntentService;
import android.support.v4.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alriro.weather.forecast.live.wallpaper.util.GeoPlaceStore;
import com.alriro.weather.forecast.live.wallpaper.util.WeatherUtils;
import com.alriro.weather.forecast.live.wallpaper.database.ApplicationModules;
import com.alriro.weather.forecast.live.wallpaper.database.PreferenceHelper;
import com.alriro.weather.forecast.live.wallpaper.models.GeoPlace;
import com.alriro.weather.forecast.live.wallpaper.models.address.AddressLocation;
import com.alriro.weather.forecast.live.wallpaper.models.address.Components;
import com.alriro.weather.forecast.live.wallpaper.models.address.CurrentLocation;
import com.alriro.weather.forecast.live.wallpaper.models.location.Address;
import com.alriro.weather.forecast.live.wallpaper.models.location.Geometry;
import com.alriro.weather.forecast.live.wallpaper.network.UrlBuilder;
import com.alriro.weather.forecast.live.wallpaper.network.RequestListener;
import com.alriro.weather.forecast.live.wallpaper.network.RequestType;
import com.alriro.weather.forecast.live.wallpaper.network.AddressRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.LocationSource;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class LocationService extends MyJobIntentService implements Response.ErrorListener, RequestListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener, LocationSource.OnLocationChangedListener {


    /**
     * Unique job ID for this service.
     */
    private static final int JOB_ID = 104654;

    /**
     * Enqueues work for this service.
     */
    public static void enqueue(Context context, Intent intent) {
        // An enqueue failure is printed and dropped, so the caller gets no signal.
        try {
            enqueueWork(context, LocationService.class, JOB_ID, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set to the service itself in onCreate; used to register receivers and send every completion
     * broadcast.
     */
    private Context appContext;

    /**
     * Stays null when Play services are unavailable; connectClient then does nothing, and only the
     * 60-second wait ends the work.
     */
    private GoogleApiClient apiClient;
    /**
     * Created in onCreate with a Handler on the main thread, so results from
     * FetchAddressIntentService are delivered there.
     */
    private AddressResultReceiver resultReceiver;
    /**
     * Tracks whether an address lookup is pending. Becomes true when a lookup starts and false
     * when the address (or an error message) is delivered. If it is true when GoogleApiClient
     * connects, the lookup is started again.
     */
    protected boolean addressPending = false;

    private PreferenceHelper preferences = new PreferenceHelper();

    /**
     * Only the newest result task is kept; a new result cancels the previous one.
     */
    private AddressResultTask resultTask;

    /**
     * The work ends, and with it the service, only once the location broadcast (an address or a
     * failure) has gone out, or after a minute.
     */
    private final CountDownLatch lookupDone = new CountDownLatch(1);
    /**
     * Listens for the same action that every completion broadcast in this class uses; the first
     * such broadcast releases onHandleWork.
     */
    private final BroadcastReceiver doneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            lookupDone.countDown();
        }
    };

    /**
     * The last known location
     */
    protected Location lastLocation;

    @Override
    public void onCreate() {
        super.onCreate();
        // Both receivers registered here belong to this service instance and are unregistered in
        // onDestroy.
        appContext = LocationService.this;

        resultReceiver = new AddressResultReceiver(new Handler());

        initApiClient();
        appContext.registerReceiver(gpsReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
        appContext.registerReceiver(doneReceiver, new IntentFilter("com.droidteam.weather.location.service"));
    }

    /**
     * Builds the client only when Play services report SUCCESS; an exception here sends the
     * completion broadcast so onHandleWork stops waiting.
     */
    protected synchronized void initApiClient() {
        try {
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(appContext) == ConnectionResult.SUCCESS) {
                apiClient = new GoogleApiClient.Builder(appContext)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(LocationServices.API)
                        .build();
            }
        } catch (Exception e) {
            appContext.sendBroadcast(new Intent("com.droidteam.weather.location.service"));
        }
    }

    /**
     * Disconnects any live connection first, so each call leads to a fresh onConnected and a new
     * location request.
     */
    private void connectClient() {
        disconnectClient();

        if (apiClient == null) {
            initApiClient();
        }

        if (apiClient != null)
            apiClient.connect();
    }

    private void disconnectClient() {
        if (apiClient != null && apiClient.isConnected()) {
            apiClient.disconnect();
        }
    }

    @Override
    protected void onHandleWork(Intent intent) {
        connectClient();
        try {
            // The latch counts down only once, so after the first completion any later wait
            // returns at once; the timeout limits each job to about a minute.
            lookupDone.await(60, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
        }
    }

    @Override
    public void onDestroy() {
        // Each onDestroy pairs with the registrations made in onCreate; the client is disconnected
        // after the receivers are removed.
        appContext.unregisterReceiver(gpsReceiver);
        appContext.unregisterReceiver(doneReceiver);
        disconnectClient();
        super.onDestroy();
    }

    /**
     * Requests a single fix with a 10 s interval and a 1 s fastest interval; without both location
     * permissions it broadcasts failure instead. A lookup still pending from an earlier connection
     * restarts with the current lastLocation. Exceptions are swallowed, which leaves the latch
     * timeout as the only end.
     */
    @Override
    public void onConnected(Bundle bundle) {
        if (appContext == null) {
            return;
        }
        try {
            // Request a single high-accuracy location update.
            if (hasLocationPermission(appContext)) {

                LocationRequest locationRequest = LocationRequest.create()
                        .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                        .setInterval(10 * 1000)
                        .setFastestInterval(1 * 1000)
                        .setNumUpdates(1);

                LocationServices.FusedLocationApi.requestLocationUpdates(
                        apiClient, locationRequest, this);
            } else {
                DebugLog.loge("Location permission not granted");
                broadcastLocationFailure();
            }
            if (addressPending)
                lookupAddress();

        } catch (Exception e) {
        }

    }

    /**
     * Both fine and coarse location must be granted; if either is denied the result is false.
     */
    @TargetApi(23)
    public boolean hasLocationPermission(Context context) {
        int firstPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int secondPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        return firstPermission == PackageManager.PERMISSION_GRANTED && secondPermission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Reconnects at once; onConnected then requests a new fix.
     */
    @Override
    public void onConnectionSuspended(int i) {
        apiClient.connect();
    }

    /**
     * Broadcasts completion so the waiting work ends without a location.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        disconnectClient();
        appContext.sendBroadcast(new Intent("com.droidteam.weather.location.service"));
    }

    /**
     * Null fixes are ignored; each real fix replaces lastLocation before the lookup reads it.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            lastLocation = location;
            lookupAddress();
        }
    }

    /**
     * Repeats the lookup for the last fix, if there is one.
     */
    private void resumeAddressLookup() {
        if (lastLocation != null)
            lookupAddress();
    }

    /**
     * Any error while reading the provider state counts as disabled.
     */
    public boolean isGpsEnabled() {
        try {
            final LocationManager manager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
            return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ignore) {
            return false;
        }
    }

    /**
     * On a provider change, GPS on reconnects for a new fix; GPS off runs the address lookup again
     * with the last fix.
     */
    BroadcastReceiver gpsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isGpsEnabled())
                connectClient();
            else
                resumeAddressLookup();
        }
    };

    /**
     * Sends a reverse-geocode web request tagged ADDRESS_DETAILS, answered in onSuccess, onFailure
     * or onErrorResponse; no network or a thrown exception broadcasts failure at once.
     */
    private void requestAddressFromLatLng(double lat, double lon) {
        try {
            if (WeatherUtils.isNetworkAvailable(LocationService.this))
                new AddressRequest().sendRequest(UrlBuilder.reverseGeocodeUrl(lat, lon), "GET_ADDRESS_FROM_LAT_LNG", true, LocationService.this, RequestType.ADDRESS_DETAILS);
            else
                broadcastLocationFailure();
        } catch (Exception e) {
            broadcastLocationFailure();
        }
    }

    /**
     * Newest parse task; onSuccess cancels any earlier one still held.
     */
    private AddressDetailsTask addressTask;

    @Override
    public void onErrorResponse(VolleyError error) {
        broadcastLocationFailure();
    }

    @Override
    public void onSuccess(RequestType requestType, String data, String tag) {
        // Responses of other types, and null or empty data, are dropped without a broadcast, so
        // only the latch timeout ends the work.
        if (requestType == RequestType.ADDRESS_DETAILS && data != null && !data.isEmpty()) {
            if (addressTask != null) {
                addressTask.cancel(true);
                addressTask = null;
            }
            addressTask = new AddressDetailsTask(this, data);
            addressTask.execute("");
        }
    }

    private class AddressDetailsTask extends AsyncTask<String, Void, Boolean> {

        Context context;
        private String responseJson;

        AddressDetailsTask(Context context, String responseJson) {
            this.responseJson = responseJson;
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return fetchAddressDetails(params);
        }

        @Override
        protected void onPostExecute(Boolean isSuccessfully) {
            onDetailsFetched(isSuccessfully);
        }

        /**
         * Takes the first geocode result, and the full-address setting chooses between its
         * formatted_address and the region-and-country text from formatAddress. The chosen text
         * and lastLocation's coordinates are saved as the current-location address, the completion
         * broadcast goes out, and the place is cached under four-decimal coordinates. Exceptions
         * inside are ignored and still return true; an unparsable or empty result broadcasts
         * completion and returns false.
         */
        protected Boolean fetchAddressDetails(String... params) {

            CurrentLocation locationList = parseCurrentLocation(responseJson);
            if (locationList != null && !locationList.getResults().isEmpty()) {
                try {
                    String address = locationList.getResults().get(0).getFormatted_address();
                    String formatted_address = formatAddress(locationList.getResults().get(0));
                    if (!WeatherUtils.isFullAddressEnabled(context))
                        address = formatted_address;

                    Address cAddress = new Address();
                    Geometry geometry = new Geometry(new com.alriro.weather.forecast.live.wallpaper.models.location.Location(lastLocation.getLatitude(), lastLocation.getLongitude()));
                    cAddress.setFormatted_address(address);
                    cAddress.setGeometry(geometry);
                    PreferenceHelper.saveObjectSPR(cAddress, "KEY_OBJECT_ADDRESS", context);
                    // Stores IS_NEED_UPDATE_CURRENT before broadcasting, so the value is in place
                    // when receivers of the broadcast react.
                    PreferenceHelper.saveKeyWeatherDataCurAllChange(context, ApplicationModules.IS_NEED_UPDATE_CURRENT);
                    /** send to update weather*/
                    Intent intent = new Intent("com.droidteam.weather.location.service");
                    appContext.sendBroadcast(intent);

                    refreshNotification();
                    WeatherUtils.updateWidgets(context);

                    /** save to cache*/
                    DecimalFormat df = new DecimalFormat("#.####");
                    GeoPlace geoPlace = new GeoPlace();
                    geoPlace.latitude = df.format(lastLocation.getLatitude());
                    geoPlace.longitude = df.format(lastLocation.getLongitude());
                    geoPlace.full_address_name = address;
                    geoPlace.short_address_name = formatted_address;

                    GeoPlaceStore.saveGeoPlace(context, geoPlace);

                } catch (Exception ignore) {

                }
                return true;
            } else {
                appContext.sendBroadcast(new Intent("com.droidteam.weather.location.service"));
                return false;
            }
        }

        protected void onDetailsFetched(Boolean isSuccessfully) {

        }
    }

    /**
     * Collects the long names of the administrative_area_level_1 component and the country in
     * component order, joined by ", ". For example, a city, "Ontario" and "Canada" give "Ontario,
     * Canada". Null input gives "", no match gives "", and an exception falls back to the full
     * formatted address.
     */
    private String formatAddress(AddressLocation addressExtras) {
        if (addressExtras == null)
            return "";
        try {
            StringBuilder builder = new StringBuilder();
            ArrayList<Components> addressComponents = addressExtras.address_components;
            for (int i = 0; i < addressComponents.size(); i++) {
                if (addressComponents.get(i).types.contains("administrative_area_level_1")) {
                    builder.append(addressComponents.get(i).long_name);
                }
                if (addressComponents.get(i).types.contains("country")) {
                    // The separator is added only after earlier text, so a country alone gives
                    // just its name.
                    if (builder.length() > 0)
                        builder.append(", ");
                    builder.append(addressComponents.get(i).long_name);
                }
            }

            return builder.toString().trim();
        } catch (Exception e) {
            DebugLog.loge(e);
            return addressExtras.getFormatted_address();
        }

    }

    @Override
    public void onFailure(RequestType requestType, int responseCode, String responseString) {
        if (requestType == RequestType.ADDRESS_DETAILS)
            broadcastLocationFailure();
    }

    /**
     * Sending this action releases lookupDone; no extras are attached.
     */
    private void broadcastLocationFailure() {
        Intent intent = new Intent("com.droidteam.weather.location.service");
        appContext.sendBroadcast(intent);
    }


    /**
     * Parses in two steps, text to JsonObject and then to CurrentLocation; malformed input returns
     * null, which fetchAddressDetails treats as having no results.
     */
    private CurrentLocation parseCurrentLocation(String jsonObject) {
        try {
            Gson gson = new Gson();
            JsonObject jo = gson.fromJson(jsonObject, JsonObject.class);
            Type objectsType = new TypeToken<CurrentLocation>() {
            }.getType();
            return gson.fromJson(jo, objectsType);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Marks an address lookup as pending and starts the service that fetches the address.
     */
    public void lookupAddress() {
        // Set the flag indicating that a fetch is pending.
        addressPending = true;
        // addressPending stays true until AddressResultTask handles the reply, so a reconnect
        // before then starts the lookup again.
        startAddressService();
    }


    /**
     * Receiver for data sent from FetchAddressIntentService.
     */
    class AddressResultReceiver extends ResultReceiver {
        public AddressResultReceiver(Handler handler) {
            super(handler);
        }

        /**
         * Receives data sent from FetchAddressIntentService and hands it to AddressResultTask.
         */
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Runs on the main-thread handler; the previous task is cancelled so only the newest
            // result is processed.
            if (resultTask != null) {
                resultTask.cancel(true);
                resultTask = null;
            }
            resultTask = new AddressResultTask(resultCode, resultData);
            resultTask.execute("");
        }

    }

    private class AddressResultTask extends AsyncTask<String, Void, Boolean> {

        int resultCode;
        Bundle resultData;

        AddressResultTask(int resultCode, Bundle resultData) {
            this.resultCode = resultCode;
            this.resultData = resultData;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return handleResult(params);
        }

        @Override
        protected void onPostExecute(Boolean isSuccessfully) {
            onResultHandled(isSuccessfully);
        }

        /**
         * Runs on a background thread and clears addressPending first. With code 0 and non-empty
         * text, it saves that text with lastLocation's coordinates, stores IS_NEED_UPDATE_CURRENT,
         * broadcasts completion and refreshes the notification. With code 0 and empty text, or
         * code 1 as sent when nothing is found, it falls back to the web reverse geocode. With no
         * lastLocation nothing is sent, and only the timeout ends the work.
         */
        protected Boolean handleResult(String... params) {
            String addressContent;
            addressPending = false;

            addressContent = resultData.getString("com.alriro.weather.forecast.live.wallpaper.RESULT_DATA_KEY");

            if (lastLocation != null) {
                // Result code 0 means the lookup succeeded
                if (resultCode == 0) {
                    if (addressContent == null || addressContent.isEmpty()) {
                        /** if can't get detail address*/
                        requestAddressFromLatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                    } else {
                        Address address = new Address();
                        address.setFormatted_address(addressContent);
                        address.setGeometry(new Geometry(new com.alriro.weather.forecast.live.wallpaper.models.location.Location(lastLocation.getLatitude(), lastLocation.getLongitude())));
                        PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", appContext);
                        PreferenceHelper.saveKeyWeatherDataCurAllChange(appContext, ApplicationModules.IS_NEED_UPDATE_CURRENT);

                        /** send to update weather*/
                        Intent intent = new Intent("com.droidteam.weather.location.service");
                        appContext.sendBroadcast(intent);
                        refreshNotification();
                    }
                } else {
                    DebugLog.loge("ERROR: " + addressContent);
                    requestAddressFromLatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                }
            }
            return true;
        }

        protected void onResultHandled(Boolean isSuccessfully) {

        }
    }

    /**
     * Creates an intent, adds location data to it as an extra, and starts the intent service for
     * fetching an address.
     */
    protected void startAddressService() {
        // The receiver and lastLocation travel as parcelable extras under the keys that
        // FetchAddressIntentService reads; an error while starting is swallowed.
        try {
            // Create an intent for passing to the intent service responsible for fetching the address.
            Intent intent = new Intent(this, FetchAddressIntentService.class);

            // Pass the result receiver as an extra to the service.
            intent.putExtra("com.alriro.weather.forecast.live.wallpaper.RECEIVER", resultReceiver);

            // Pass the location data as an extra to the service.
            intent.putExtra("com.alriro.weather.forecast.live.wallpaper.LOCATION_DATA_EXTRA", lastLocation);

            // Start the service. If the service isn't already running, it is instantiated and started
            // (creating a process for it if needed); if it is running then it remains running. The
            // service kills itself automatically once all intents are processed.
            appContext.startService(intent);
        } catch (Exception e) {

        }
    }

    /**
     * Widgets are refreshed on every call; the repeating alarm is set only when
     * KEY_NOTIFICATION_ONGOING is true.
     */
    public void refreshNotification() {
        WeatherUtils.updateWidgets(this);
        if (preferences.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this))
            scheduleNotificationAlarm();
    }

    /**
     * Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent for
     * NotificationService, so repeated calls keep a single alarm. The alarm first fires now and
     * then every 30 minutes (1800000 ms), waking the device, and the service is also started
     * directly.
     */
    private void scheduleNotificationAlarm() {
        Intent intent = new Intent(this, NotificationService.class);

        /*start alarm*/
        AlarmManager alm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = PendingIntent.getService(this, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);


        alm.setRepeating(AlarmManager.RTC_WAKEUP,
                Calendar.getInstance().getTimeInMillis(), 30 * 60 * 1000, pi);

        startService(new Intent(this, NotificationService.class));
    }
}
