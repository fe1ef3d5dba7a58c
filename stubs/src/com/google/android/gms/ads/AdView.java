/*
 * Stand-in for Google Play services (com.google.android.gms), which needs the device's Play
 * services app and an ad network that these machines lack. Ads never fill: every ad reports
 * onAdFailedToLoad and stays hidden.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.reportNoFill(() -> adListener);
    }
}
