/*
 * Stand-in for Google Play services (com.google.android.gms), which needs the device's Play
 * services app and an ad network that these machines lack. Ads never fill: every ad reports
 * onAdFailedToLoad and stays hidden.
 */
package com.google.android.gms.ads;

public class AdRequest {
    /** The code an ad network gives when it has no ad to serve. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
