/*
 * Wraps Volley string GETs. Each method builds a StringRequest, sets whether Volley may cache the
 * reply, and adds it under the tag to the shared queue. The two forms differ only in how the
 * result is reported: a callback taking a flag and text, or a listener that also gets the request
 * type and tag.
 */
package com.alriro.weather.forecast.live.wallpaper.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

/**
 * A Volley string GET through BaseApplication's queue, tagged so that cancelAll(tag) can stop
 * it. A failure hands on the error's text.
 */
public class AddressRequest {

    /**
     * The callback gets (true, body) on success or (false, error text) on failure, and never both.
     */
    public void sendRequest(String url, String tag, boolean shouldCache, final ResponseCallback callback) {
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                callback.onResult(true, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // String.valueOf gives the error's toString, or "null" when Volley passes no error
                // object.
                callback.onResult(false, String.valueOf(error));
            }
        });
        request.setShouldCache(shouldCache);
        BaseApplication.getInstance().addToRequestQueue(request, tag);
    }

    /**
     * The context is not used; this only forwards to sendRequest.
     */
    public void sendRequestWithContext(Context context, String url, String tag, boolean shouldCache, ResponseCallback callback) {
        sendRequest(url, tag, shouldCache, callback);
    }

    /**
     * The listener hears onSuccess with the body for the given type, or onErrorResponse.
     */
    public <T extends RequestListener & Response.ErrorListener> void sendRequest(String url, String tag, boolean shouldCache,
                                                                                final T listener, final RequestType type) {
        // T must be both kinds of listener, so one object takes success and failure; the listener
        // itself is handed to Volley as the error listener.
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The type and tag come back with the body so that one listener serving several
                // requests can tell the replies apart.
                listener.onSuccess(type, response, tag);
            }
        }, listener);
        request.setShouldCache(shouldCache);
        BaseApplication.getInstance().addToRequestQueue(request, tag);
    }
}
