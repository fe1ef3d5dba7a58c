/*
 * Receives a request's outcome: the response text and a tag, or an error code and a message.
 */
package com.alriro.weather.forecast.live.wallpaper.network;

public interface RequestListener {
    void onSuccess(RequestType requestType, String response, String tag);

    void onFailure(RequestType requestType, int errorCode, String message);
}
