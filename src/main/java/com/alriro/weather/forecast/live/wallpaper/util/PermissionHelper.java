/*
 * A lazily created singleton that checks and requests the phone-state and location runtime
 * permissions through the support library. Checks go through ContextCompat. A request is sent only
 * when the given context is an Activity.
 */
package com.alriro.weather.forecast.live.wallpaper.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionHelper {
    private static PermissionHelper instance;

    public static PermissionHelper getInstance() {
        if (instance == null) {
            instance = new PermissionHelper();
        }
        return instance;
    }

    @TargetApi(23)
    public boolean hasPhonePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPhonePermission(Context context) {
        if (context instanceof Activity) {
            // With a non-Activity context nothing is requested. 1010 is the request code that the
            // activity's onRequestPermissionsResult receives for this request.
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_PHONE_STATE}, 1010);
        }
    }

    @TargetApi(23)
    public boolean hasLocationPermission(Context context) {
        int accessFineLcPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int accessCoarseLcPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Both fine and coarse location must be granted. A grant of coarse alone returns false.
        if (accessFineLcPermission == PackageManager.PERMISSION_GRANTED && accessCoarseLcPermission == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }
}
