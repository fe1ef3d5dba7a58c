/*
 * Stand-in for Google Play services (com.google.android.gms), which needs the device's Play
 * services app that these machines lack. Play services answer available, the client connects, and
 * the fused location API hands on fixes from android.location.LocationManager.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle bundle);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context context;
        private ConnectionCallbacks callbacks;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public Builder addApi(Object api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, callbacks);
        }
    }

    private final Context context;
    private final ConnectionCallbacks callbacks;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Runnable> disconnectActions = new ArrayList<>();
    private boolean connected;

    private GoogleApiClient(Context context, ConnectionCallbacks callbacks) {
        this.context = context;
        this.callbacks = callbacks;
    }

    public Context getContext() {
        return context;
    }

    /** Connects at once; the callbacks hear onConnected on the main looper. */
    public void connect() {
        connected = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (connected && callbacks != null) {
                    callbacks.onConnected(null);
                }
            }
        });
    }

    /** Location updates asked through this client end when it disconnects. */
    public void onDisconnect(Runnable action) {
        disconnectActions.add(action);
    }

    public void disconnect() {
        connected = false;
        handler.removeCallbacksAndMessages(null);
        for (Runnable action : disconnectActions) {
            action.run();
        }
        disconnectActions.clear();
    }

    public boolean isConnected() {
        return connected;
    }
}
