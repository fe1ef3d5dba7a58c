/*
 * Fetches forecast data through UrlBuilder's URLs and reports it to a RequestListener, keeping a
 * current-weather request and a hourly request for a given time apart. getWeatherData and
 * getWeatherDataThirtyMinutes skip the call when the last update is younger than 15 or 30 minutes;
 * requestWeather and requestWeatherHourly send a tagged Volley request and post a 10-second
 * timeout on their own Handler. Replies and timeouts share the weatherRequesting and
 * hourlyRequesting flags. A reply counts as success only if its text contains timezone and hourly;
 * every other outcome reports failure code -101.
 */
package com.alriro.weather.forecast.live.wallpaper.network;

import android.os.Handler;
import android.util.Log;

import com.alriro.weather.forecast.live.wallpaper.util.WeatherUtils;
import com.utility.DebugLog;

public class WeatherRequest {
    private RequestListener listener;
    /**
     * Defaults to WEATHER_REQUEST; the two-argument constructor may replace it, which also changes
     * the tag and so what the timeout cancels.
     */
    private RequestType weatherType = RequestType.WEATHER_REQUEST;
    private RequestType hourlyType = RequestType.WEATHER_REQUEST_HOURLY;
    /**
     * Created on the first request, so it binds to the Looper of the thread making that call, and
     * the timeout runs there.
     */
    private Handler handler;
    private Handler hourlyHandler;
    /**
     * Plain booleans, set by the request methods and cleared by replies, timeouts or
     * setWeatherRequesting.
     */
    private boolean weatherRequesting = false, hourlyRequesting = false;
    private String requestTag = "";

    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Fires 10 s after requestWeather; if no reply has cleared weatherRequesting, it
            // cancels the tagged request and reports -101 with an empty message.
            if (weatherRequesting) {
                weatherRequesting = false;
                DebugLog.loge("Cancel get weather data");
                // Builds the same interned tag that requestWeather sends with, so cancelAll finds
                // the pending request.
                BaseApplication.getInstance().getRequestQueue().cancelAll(("GET_WEATHER_DATA" + weatherType.toString()).intern());
                if (listener != null) {
                    listener.onFailure(weatherType, -101, "");
                }
            }
        }
    };

    Runnable hourlyTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Same check for the hourly request, using hourlyRequesting and the hourly type's tag.
            if (hourlyRequesting) {
                hourlyRequesting = false;
                DebugLog.loge("Cancel get weather data hourly");
                BaseApplication.getInstance().getRequestQueue().cancelAll(("GET_WEATHER_DATA" + hourlyType.toString()).intern());
                if (listener != null) {
                    listener.onFailure(hourlyType, -101, "");
                }
            }
        }
    };

    public WeatherRequest(RequestListener listener) {
        this.listener = listener;
    }

    public WeatherRequest(RequestType weatherType, RequestListener listener) {
        this.listener = listener;
        this.weatherType = weatherType;
    }

    /**
     * Sets the tag that the next weather request passes back in onSuccess.
     */
    public void setRequestTag(String requestTag) {
        this.requestTag = requestTag;
    }


    /**
     * Setting it false makes a pending timeout skip its cancel and failure report.
     */
    public void setWeatherRequesting(boolean weatherRequesting) {
        this.weatherRequesting = weatherRequesting;
    }


    public void getWeatherData(double lat, double lng, long lastUpdated) {
        DebugLog.loge("getWeatherData");
        // A lastUpdated of 0 or less always requests; otherwise data under 900000 ms (15 minutes)
        // old is reported as failure -101 without a call, e.g. an update 10 minutes ago gives
        // 600000 < 900000 and no request.
        if (lastUpdated > 0 && System.currentTimeMillis() - lastUpdated < 900000L) {
            Log.d(getClass().getSimpleName(), "\nRETURN WHEN request lower 15 minutes:: \nCurrent Time: " + WeatherUtils.formatTime(System.currentTimeMillis(), "HH:mm:ss") + "\nUpdated Time: " + WeatherUtils.formatTime(lastUpdated, "HH:mm:ss"));
            if (listener != null) {
                listener.onFailure(weatherType, -101, "");
            }
            return;
        }
        //now request
        requestWeather(lat, lng);
    }

    public void getWeatherDataThirtyMinutes(double lat, double lng, long lastUpdated) {
        // Same rule with 1800000 ms (30 minutes), so data 20 minutes old (1200000 ms) is still
        // skipped here though it would be fetched by getWeatherData.
        if (lastUpdated > 0 && System.currentTimeMillis() - lastUpdated < 1800000L) {
            Log.e(getClass().getSimpleName(), "\nRETURN WHEN request lower 30 minutes:: \nCurrent Time: " + WeatherUtils.formatTime(System.currentTimeMillis(), "HH:mm:ss") + "\nUpdated Time: " + WeatherUtils.formatTime(lastUpdated, "HH:mm:ss"));
            if (listener != null) {
                listener.onFailure(weatherType, -101, "");
            }
            return;
        }
        //now request
        requestWeather(lat, lng);
    }

    private void requestWeather(double lat, double lng) {
        // Only hourlyRequesting is checked here; while an hourly request is in flight this call
        // reports failure on the weather type and sends nothing.
        if (hourlyRequesting) {
            if (listener != null) {
                listener.onFailure(weatherType, -101, "");
            }
            return;
        }

        weatherRequesting = true;
        // Copied at send time, so the reply carries the tag that was set when the request went
        // out.
        final String tag = requestTag;
        final String url = UrlBuilder.forecastUrl(lat, lng);
        AddressRequest addressRequest = new AddressRequest();
        // Interned, because the queue's cancelAll(tag) matches tags by identity.
        addressRequest.sendRequest(url, ("GET_WEATHER_DATA" + weatherType.toString()).intern(), true, new ResponseCallback() {
            @Override
            public void onResult(boolean success, Object object) {
                // Cleared on any reply while the timeout stays posted; when it fires it finds the
                // flag false and does nothing.
                weatherRequesting = false;
                if (success) {
                    String response = String.valueOf(object);
                    // A response missing either timezone or hourly falls through to the failure
                    // report below, the same as a failed request.
                    if (response != null && !response.isEmpty() && response.contains("timezone") && response.contains("hourly")) {
                        if (listener != null) {
                            listener.onSuccess(weatherType, response, tag);
                        }
                        return;
                    }
                }
                if (listener != null) {
                    listener.onFailure(weatherType, -101, "");
                }
            }
        });

        if (handler == null) {
            handler = new Handler();
        }
        // Removing first keeps only one timeout pending and restarts the 10 s window from this
        // send.
        handler.removeCallbacks(timeoutRunnable);
        //total timeout of the request
        handler.postDelayed(timeoutRunnable, 10000L);
    }

    public void requestWeatherHourly(double lat, double lng, final long time) {
        // Only one hourly request at a time; a second call reports failure on the hourly type and
        // sends nothing.
        if (hourlyRequesting) {
            if (listener != null) {
                listener.onFailure(hourlyType, -101, "");
            }
            return;
        }

        hourlyRequesting = true;
        final String url = UrlBuilder.timeMachineUrl(lat, lng, time);
        AddressRequest addressRequest = new AddressRequest();
        addressRequest.sendRequest(url, ("GET_WEATHER_DATA" + hourlyType.toString()).intern(), true, new ResponseCallback() {
            @Override
            public void onResult(boolean success, Object object) {
                hourlyRequesting = false;
                if (success) {
                    String response = String.valueOf(object);
                    if (response != null && !response.isEmpty() && response.contains("timezone") && response.contains("hourly")) {
                        if (listener != null) {
                            // The requested time comes back as the tag, so the listener can match
                            // the reply to the time it asked for.
                            listener.onSuccess(hourlyType, response, String.valueOf(time));
                        }
                        return;
                    }
                }
                if (listener != null) {
                    listener.onFailure(hourlyType, -101, "");
                }
            }
        });

        if (hourlyHandler == null) {
            hourlyHandler = new Handler();
        }
        // Same as the weather timeout: the pending one is dropped and a fresh 10 s window starts
        // from this send.
        hourlyHandler.removeCallbacks(hourlyTimeoutRunnable);
        //total timeout of the request
        hourlyHandler.postDelayed(hourlyTimeoutRunnable, 10000L);

    }
}
