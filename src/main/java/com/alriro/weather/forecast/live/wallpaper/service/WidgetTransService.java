/*
 * Keeps widget weather fresh by running queued refresh jobs, in the same way as WidgetService but
 * under job id 103230 and with its own Trans-prefixed tasks. A WIDGET_REFRESH intent is resolved
 * to an Address. refreshForAddress then either requests a location or starts
 * TransWeatherRefreshTask, which reuses cached weather younger than 30 minutes and otherwise asks
 * WeatherRequest for new data. onSuccess passes replies to TransLocationLookupTask to save weather
 * or build a current Address, and onFailure runs TransWeatherLoadTask to redraw from storage. A
 * self-rescheduling Handler message also redraws the widgets every 30 minutes until cancelRefresh.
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
 * WidgetTransService
 *
 * Background job service that refreshes the weather data shown by the widgets.
 */
public class WidgetTransService extends MyJobIntentService implements Handler.Callback, RequestListener {

	private Context context;
	/**
	 * The message code that scheduleRefresh, cancelRefresh and handleMessage all match on.
	 */
	final private int refreshMessageWhat = 22;
	private Handler handler;
	private CurrentLocationFinder locationClient;
	private WeatherRequest weatherClient;
	private TransLocationLookupTask locationTask;

	/**
	 * Held so that a later lookup for identical coordinates can cancel this one before it
	 * finishes.
	 */
	TransWeatherRefreshTask refreshTask = null;
	TransWeatherLoadTask loadTask = null;
	public static void startWork(Context mContext,Intent work){
		try {
			// Job id 103230 keeps this service's queue separate from WidgetService's 103400. An
			// enqueue failure is only printed.
			enqueueWork(mContext,WidgetTransService.class, 103230,work);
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
        // Queues the first redraw 1800000 ms (30 minutes) after creation.
        scheduleRefresh(1800000L);
        try {
        	DebugLog.logd("register ACTION_TIME_TICK");
        } catch (Exception e) {
        	DebugLog.loge(e);
        }
	}

    @Override
    protected void onHandleWork(Intent intent) {
        if (intent != null) {
            if (intent.getExtras() != null) {
                try {
                    Bundle bundle = intent.getExtras();
                    // Intents without this key leave the service idle.
                    if (bundle.containsKey("WIDGET_REFRESH")) {
                        Address address = (Address) bundle.getSerializable("ADDRESS_ENTITY");
                        if (address == null) {
                            // The id is used only for this lookup and is not kept in a field. If
                            // it resolves to no Address, nothing is refreshed.
                            String addressId = bundle.getString("ADDRESS_ENTITY_ID");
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
		// Clears any queued periodic redraw.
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
		// A missing network connection or a null address ends the call at once.
		if(UtilsLib.isNetworkConnect(context)&& address!=null)
		{
			DebugLog.logd("address_id: "+ address.getFormatted_address());

			// True by default, so if reading the power state throws, the refresh still goes ahead.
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
			// Nothing is refreshed while the device is not interactive.
			if (!isScreenOn) return;

			// A current-location Address still lacking geometry triggers a location request
			// instead of a weather lookup. LocationService is also enqueued when location
			// permission is granted.
			if (address.isCurrentAddress && address.getGeometry() == null) {
				locationClient.findLocation(context);
                if (PermissionHelper.getInstance().hasLocationPermission(context)) {
                    Intent service = new Intent(context, LocationService.class);
                    LocationService.enqueue(context, service);
                }

			} else {
				double latitude = address.getGeometry().getLocation().getLat();
				double longitude = address.getGeometry().getLocation().getLng();
				// A cancelled task never reaches onPostExecute, so only the newest lookup for an
				// address can send a request.
				if (refreshTask != null && refreshTask.coordinates.equals(latitude + "," + longitude)) refreshTask.cancel(true);
				// For example, 48.5 and 2.25 give the key "48.5,2.25", which is used both for the
				// cache read and as the request tag.
				final String coordinates = latitude + "," + longitude;
                refreshTask = new TransWeatherRefreshTask(this, coordinates, latitude, longitude);
                refreshTask.execute("");
			}
		}
	}

	/**
	 * A new success replaces any running lookup task for the same id, and the old result is
	 * discarded.
	 */
	@Override
	public void onSuccess(RequestType type, String result, String addressId) {
		// If addressId is null it becomes the text "null" here, so a null id can still match a
		// task whose id is that text.
		if (locationTask != null && String.valueOf(addressId).equals(locationTask.addressId)) {
			locationTask.cancel(true);
			locationTask = null;
		}
        locationTask = new TransLocationLookupTask(type, this, result, addressId);

        locationTask.execute("");

		// Redraws straight away, before the new task has saved anything.
		WeatherUtils.updateWidgets(context);
	}

    /**
     * Goes through a JsonObject before mapping to LocationNetwork, and returns null when either
     * step throws.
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
        // Other request types fail silently. For weather, the tag (the coordinate string) selects
        // which stored data to reload.
        if (type.equals(RequestType.WEATHER_REQUEST)) {
            if(loadTask!=null) loadTask.cancel(true);
            loadTask = new TransWeatherLoadTask(this,tag);
            loadTask.execute("");
        }
	}

    /**
     * Replaces any queued redraw, so repeated calls postpone it rather than stacking extra
     * redraws.
     */
    public void scheduleRefresh(long ms) {
        if (handler == null) handler = new Handler(this);
        handler.removeMessages(refreshMessageWhat);
        Message msg = new Message();
        msg.what = refreshMessageWhat;
        handler.sendMessageDelayed(msg, ms);
    }

    public void cancelRefresh()

    {
        if (handler != null) {
            handler.removeMessages(refreshMessageWhat);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Each delivery queues the next one, giving one redraw every 30 minutes.
        if (msg.what == refreshMessageWhat) {
            WeatherUtils.updateWidgets(context);
            if (context != null) {
				scheduleRefresh(1800000L);
            }
        }
        return false;
    }


	/**
	 * Handles a successful reply in the background. onResult does nothing with the returned value.
	 */
	private class TransLocationLookupTask extends AsyncTask<String, Void, Boolean> {
		private Context context;
		private String response;
		private String addressId;
        private RequestType requestType;
		private WeatherEntity weather = null;

        TransLocationLookupTask(RequestType requestType, Context context, String response, String addressId){
			this.response = response;
			this.addressId = addressId;
			this.context = context;
			this.requestType = requestType;
		}

		protected Boolean doInBackground(String... parameters) {
			return processResult(parameters);
		}
		@Override protected void onPostExecute(Boolean results){
			onResult(results);
		}

        protected void onResult(Boolean result) {

        }

        protected Boolean processResult(String... params) {

            if (requestType.equals(RequestType.WEATHER_REQUEST)) {
                weather = WeatherUtils.parseWeather(response);
                if (weather != null) {

                    // Stamping the receive time lets TransWeatherRefreshTask treat this entry as
                    // fresh for the next 30 minutes.
                    weather.setUpdatedTime(System.currentTimeMillis());
                    if (addressId != null) {
                        ApplicationModules.getInstance().saveWeatherData(WidgetTransService.this.context, addressId, weather);
                    }

                    // The id is cleared from the refreshing state only after a reply parses into
                    // weather.
                    WidgetStateHelper.clearRefreshing(addressId);
                    if (WidgetStateHelper.refreshingAddressIds.contains(addressId)) {
                        WidgetStateHelper.refreshingAddressIds.remove(addressId);
                    }

                }

            } else if (requestType.equals(RequestType.CURRENT_LOCATION_IP)) {

                LocationNetwork cityNetwork = parseLocation(response);
                Address location = new Address();
                location.isCurrentAddress = true;

                // A null parse result throws on the first call. The fallback name is then set and
                // geometry stays null.
                try {
                    location.setFormatted_address(cityNetwork.getCity() + "," + cityNetwork.getCountry());
                    location.setGeometry(new Geometry(new Location(cityNetwork.getLatitude(), cityNetwork.getLongitude())));

                    PreferenceHelper.saveObjectSPR(location, "KEY_OBJECT_ADDRESS", context);
                    //cập nhật bắt buộc thời tiết
                    PreferenceHelper.saveKeyWeatherDataCurAllChange(context, ApplicationModules.IS_NEED_UPDATE_CURRENT);
                } catch (Exception e) {
                    location.setFormatted_address(context.getString(R.string.txt_advertisement));
                }
                // With geometry present, this leads to a TransWeatherRefreshTask for the new
                // coordinates. Without it, the location is requested again.
                refreshForAddress(location);
            }


			return true;
		}

	}


	/**
	 * Reloads stored weather after a failed request and redraws the widgets. An id with no data is
	 * added to refreshingAddressIds.
	 */
	private class TransWeatherLoadTask extends AsyncTask<String, Void, WeatherEntity> {
		private Context context;
		private String addressId;
		public TransWeatherLoadTask(Context inputContext, String addressId) {
			context = inputContext;
			this.addressId = addressId;
		}
		protected WeatherEntity doInBackground(String... parameters) {
			return loadWeather(parameters);
		}
		@Override protected void onPostExecute(WeatherEntity results){
			updateWidget(results);
		}
		protected WeatherEntity loadWeather(String... inputLocation) {
			return ApplicationModules.getInstance().getWeatherData(context, this.addressId);
		}
		protected void updateWidget(WeatherEntity inputWeather) {
			if(inputWeather==null)
			{
				WidgetStateHelper.refreshingAddressIds.add(addressId);
			}
			WidgetStateHelper.clearRefreshing(addressId);
			WeatherUtils.updateWidgets(WidgetTransService.this.context);
		}
	}

	/**
	 * Looks up cached weather by coordinate key, also keeping the result in its weather field,
	 * then decides in handleResult between reusing it and sending a new request.
	 */
	private class TransWeatherRefreshTask extends AsyncTask<String, Void, WeatherEntity> {
		private Context context;
		private String coordinates;
		private double latitude, longitude;
		WeatherEntity weather;
		public TransWeatherRefreshTask(Context ctx, String coord, double lat, double lng) {
			context = ctx;
			coordinates = coord;
			latitude = lat;
			longitude = lng;
		}
		protected WeatherEntity doInBackground(String... parameters) {
			return loadWeather(parameters);
		}
		@Override protected void onPostExecute(WeatherEntity results){
			handleResult(results);
		}
		protected WeatherEntity loadWeather(String... inputLocation) {
			weather = ApplicationModules.getInstance().getWeatherData(context, this.coordinates);
			return weather;
		}
		protected void handleResult(WeatherEntity weather) {
			// Either coordinate being exactly 0 stops here, with no redraw and no request.
			if(latitude!=0 && longitude!=0){
				// Cached data younger than 30 minutes is reused instead of requesting again
				if (weather != null && System.currentTimeMillis() - weather.getUpdatedTime() < 1800000L) {
					WidgetStateHelper.clearRefreshing(WeatherUtils.createAddressId(latitude,longitude));
                    // The widget redraw is delayed by 1000 ms.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            WeatherUtils.updateWidgets(WidgetTransService.this.context);
                        }
                    },1000);
				} else {
					// The tag equals the cache key, so a failure reloads stored data under the
					// same "lat,lng" string.
					weatherClient.setRequestTag(latitude + "," + longitude);
					weatherClient.getWeatherDataThirtyMinutes(latitude, longitude, 0);
				}
			}
		}
	}
}
