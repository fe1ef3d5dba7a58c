/*
 * Stand-in for Google Play services (com.google.android.gms), which needs the device's Play
 * services app and an ad network that these machines lack. Ads never fill: every ad reports
 * onAdFailedToLoad and stays hidden.
 */
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize();
    public static final AdSize LARGE_BANNER = new AdSize();
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();
}
