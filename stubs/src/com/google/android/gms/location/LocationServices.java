/*
 * Stand-in for Google Play services (com.google.android.gms), which needs the device's Play
 * services app that these machines lack. Play services answer available, the client connects, and
 * the fused location API hands on fixes from android.location.LocationManager.
 */
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public class LocationServices {
    public static final Object API = new Object();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static class FusedLocationProviderApi {

        /**
         * Hands on the platform's fixes: the last known one at once if there is one, then the
         * providers' updates, until the request's number of updates has been given or the
         * client disconnects.
         */
        @SuppressLint("MissingPermission")
        public void requestLocationUpdates(GoogleApiClient client, final LocationRequest request,
                                           final LocationListener listener) {
            final LocationManager manager = (LocationManager) client.getContext()
                    .getSystemService(Context.LOCATION_SERVICE);
            final android.location.LocationListener relay = new android.location.LocationListener() {
                int given = 0;

                @Override
                public void onLocationChanged(Location location) {
                    if (given >= request.getNumUpdates()) {
                        return;
                    }
                    given++;
                    if (given >= request.getNumUpdates()) {
                        manager.removeUpdates(this);
                    }
                    listener.onLocationChanged(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            client.onDisconnect(new Runnable() {
                @Override
                public void run() {
                    manager.removeUpdates(relay);
                }
            });
            for (String provider : manager.getProviders(true)) {
                manager.requestLocationUpdates(provider, request.getInterval(), 0f, relay, Looper.getMainLooper());
            }
            for (String provider : manager.getProviders(true)) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null) {
                    relay.onLocationChanged(last);
                    break;
                }
            }
        }
    }
}
