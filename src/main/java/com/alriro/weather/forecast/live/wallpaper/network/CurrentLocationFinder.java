/*
 * Looks up the current location over the network with a stored key and reports the outcome to a
 * RequestListener as CURRENT_LOCATION_IP. findLocation reads the key from preferences; if it is
 * empty and none has been asked for, requestApiKey fetches one, saves it and calls findLocation
 * again. Each network step posts a timeout on a Handler that cancels the tagged Volley request and
 * reports failure, and each reply removes both timeouts. The volatile flags locating,
 * keyRequestDone and networkRequestDone are shared between the callbacks and the timeout
 * runnables.
 */
package com.alriro.weather.forecast.live.wallpaper.network;

import android.content.Context;
import android.os.Handler;

import com.alriro.weather.forecast.live.wallpaper.database.PreferenceHelper;
import com.utility.DebugLog;

public class CurrentLocationFinder {
    private RequestListener listener;
    private Handler handler;
    /**
     * Set only by requestApiKey and never cleared, so the key is fetched at most once per finder;
     * after that an empty key goes on to the lookup as it is.
     */
    private boolean apiKeyRequested = false;
    /**
     * keyRequestDone is false while the key fetch is in flight and true otherwise;
     * networkRequestDone is false while the lookup is in flight.
     */
    private volatile boolean locating = false, keyRequestDone = true, networkRequestDone = true;
    /**
     * Static, so every finder and both timeouts use the same 10,000 ms.
     */
    private static int timeoutMillis = 10000;
    private RequestType locationType = RequestType.CURRENT_LOCATION_IP;

    /**
     * Fires 10 s after a lookup starts; if no reply has set networkRequestDone, it cancels
     * requests tagged GET_ADDRESS_FROM_NETWORK and reports failure code -101.
     */
    Runnable networkTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (!networkRequestDone) {
                locating = false;
                DebugLog.loge("Cancel get location from network");
                BaseApplication.getInstance().getRequestQueue().cancelAll("GET_ADDRESS_FROM_NETWORK");
                if (listener != null) {
                    listener.onFailure(locationType, -101, "Detect current location failed.");
                }
            }
        }
    };

    /**
     * Reports failure only while the key fetch is still unanswered, that is, while keyRequestDone
     * is false.
     */
    Runnable keyTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (!keyRequestDone) {
                locating = false;
                DebugLog.loge("Cancel get API key");
                // This tag must match the one requestApiKey passes to sendRequest, or the pending
                // key request is not cancelled.
                BaseApplication.getInstance().getRequestQueue().cancelAll("REQUEST_TAG_GET_KEY");
                if (listener != null) {
                    listener.onFailure(locationType, -101, "Detect current location failed.");
                }
            }
        }
    };

    public CurrentLocationFinder(RequestListener listener) {
        this.listener = listener;
        // new Handler() binds to the calling thread's Looper, so the finder must be built on a
        // thread that has one, and both timeouts run on that thread.
        handler = new Handler();
    }

    public boolean isLocating() {
        return locating;
    }

    public void findLocation(final Context context) {
        // A null context returns at once without calling the listener.
        if (context == null) {
            return;
        }

        String apiKey = PreferenceHelper.getApiKeyFindLocation(context);
        // With no saved key the first call goes to requestApiKey instead, which re-enters
        // findLocation after saving the key.
        if (apiKey.isEmpty() && !apiKeyRequested) {
            requestApiKey(context);
            return;
        }

        DebugLog.logd("getAddressFromNetwork");
        final String url = UrlBuilder.ipFindUrl(apiKey);
        // Marked in flight before sending; the reply resets both flags and the timeout checks
        // networkRequestDone.
        networkRequestDone = false;
        locating = true;
        AddressRequest addressRequest = new AddressRequest();
        addressRequest.sendRequestWithContext(context, url, "GET_ADDRESS_FROM_NETWORK", true, new ResponseCallback() {
            @Override
            public void onResult(boolean success, Object object) {
                // Any reply ends the lookup and removes both timeouts, so a timeout failure cannot
                // follow the answer.
                locating = false;
                networkRequestDone = true;
                handler.removeCallbacks(networkTimeoutRunnable);
                handler.removeCallbacks(keyTimeoutRunnable);
                if (success) {
                    DebugLog.logd("response: " + object);
                    // A successful reply still counts as failure unless its text contains
                    // country_code; an empty body, or a body without that field, reports -101.
                    if (object == null || String.valueOf(object).isEmpty() || !String.valueOf(object).contains("country_code")) {
                        if (listener != null) {
                            listener.onFailure(locationType, -101, "Detect current location failed.");
                        }
                        return;
                    }
                    listener.onSuccess(locationType, String.valueOf(object), "");
                } else {
                    if (listener != null) {
                        listener.onFailure(locationType, -101, "Detect current location failed.");
                    }
                }
            }
        });

        // Replaces any pending timeout with a fresh 10 s one for this lookup; any exception while
        // posting is ignored.
        try {
            handler.removeCallbacks(networkTimeoutRunnable);
            handler.removeCallbacks(keyTimeoutRunnable);
            handler.postDelayed(networkTimeoutRunnable, timeoutMillis);
        } catch (Exception e) {
        }
    }

    private void requestApiKey(final Context context) {
        // Set before sending, so a later findLocation that still sees an empty key goes to the
        // lookup instead of fetching the key again.
        apiKeyRequested = true;
        keyRequestDone = false;
        locating = true;
        final String url = UrlBuilder.apiKeyUrl();
        AddressRequest addressRequest = new AddressRequest();
        addressRequest
                .sendRequest(url, "REQUEST_TAG_GET_KEY", true, new ResponseCallback() {
            @Override
            public void onResult(boolean success, Object object) {
                // Any reply marks the key fetch done and removes both timeouts, so the key timeout
                // reports nothing afterwards.
                keyRequestDone = true;
                handler.removeCallbacks(networkTimeoutRunnable);
                handler.removeCallbacks(keyTimeoutRunnable);
                if (success) {
                    String apiKey = String.valueOf(object);
                    DebugLog.logd("apiKey received, length: " + apiKey.length());
                    // A reply text that is empty, or names a Volley class or an Exception, is
                    // treated as an error message rather than a key.
                    if (apiKey.isEmpty() || apiKey.contains("com.android.volley") || apiKey.contains("Exception")) {
                        if (listener != null) {
                            locating = false;
                            listener.onFailure(locationType, -101, "Detect current location failed.");
                        }
                    } else {
                        String oldApi = PreferenceHelper.getApiKeyFindLocation(context);
                        // Writes only when the key changed, then re-enters findLocation, which
                        // reads the saved key and starts the lookup with its own timeout.
                        if (!apiKey.equals(oldApi)) {
                            PreferenceHelper.saveApiKeyFindLocation(context, apiKey);
                        }
                        findLocation(context);
                    }
                } else {
                    locating = false;
                    if (listener != null) {
                        listener.onFailure(locationType, -101, "Detect current location failed.");
                    }
                }
            }
        });

        // Arms the key timeout; findLocation later swaps it for the lookup timeout once the key
        // arrives.
        try {
            handler.removeCallbacks(networkTimeoutRunnable);
            handler.removeCallbacks(keyTimeoutRunnable);
            handler.postDelayed(keyTimeoutRunnable, timeoutMillis);
        } catch (Exception e) {
        }
    }
}
