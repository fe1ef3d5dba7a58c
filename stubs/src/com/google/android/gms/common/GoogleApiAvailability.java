/*
 * Stand-in for Google Play services (com.google.android.gms), which needs the device's Play
 * services app that these machines lack. Play services answer available, the client connects, and
 * the fused location API hands on fixes from android.location.LocationManager.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
