/*
 * Stand-in for Google Play services (com.google.android.gms), which needs the device's Play
 * services app that these machines lack. Play services answer available, the client connects, and
 * the fused location API hands on fixes from android.location.LocationManager.
 */
package com.google.android.gms.maps;

import android.location.Location;

public interface LocationSource {
    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
