/*
 * Stand-in for Google Play services (com.google.android.gms), which needs the device's Play
 * services app and an ad network that these machines lack. Ads never fill: every ad reports
 * onAdFailedToLoad and stays hidden.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
