/*
 * Stand-in for Google Play services (com.google.android.gms), which needs the device's Play
 * services app and an ad network that these machines lack. Ads never fill: every ad reports
 * onAdFailedToLoad and stays hidden.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Supplier;

public class AdRequest {
    /** The code an ad network gives when it has no ad to serve. */
    public static final int ERROR_CODE_NO_FILL = 3;

    /** No ad is ever served: the listener set by the time the answer comes hears onAdFailedToLoad. */
    static void reportNoFill(final Supplier<AdListener> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener.get() != null) {
                    listener.get().onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
