/*
 * Starts the LockScreen service when the screen turns on or the device finishes booting, as long
 * as no call is ringing or in progress. If the app holds phone permission, each broadcast first
 * copies the current call state into the ringing and callActive flags. The start also needs
 * WeatherUtils.canShowLockScreen and the KEY_LOCK_SCREEN preference to be true, and any other
 * outcome goes to WeatherUtils.onLockScreenSkipped.
 */
package com.alriro.weather.forecast.live.wallpaper.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.alriro.weather.forecast.live.wallpaper.util.PermissionHelper;
import com.alriro.weather.forecast.live.wallpaper.util.WeatherUtils;
import com.alriro.weather.forecast.live.wallpaper.database.PreferenceHelper;
import com.utility.DebugLog;

public class LockScreenReceiver extends BroadcastReceiver {
    /**
     * Volatile, so a write made on one thread is visible to reads on another. Without phone
     * permission neither flag is touched and each keeps its last value.
     */
    public  volatile boolean ringing = false;
    public  volatile boolean callActive = false;
    private PreferenceHelper preferenceHelper = new PreferenceHelper();
    @Override
    public void onReceive(final Context context, final Intent intent) {

        String action = intent.getAction();
        if (PermissionHelper.getInstance().hasPhonePermission(context)) {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            switch (manager.getCallState()) {

                // A ringing call, like callActive during a call, holds back the lock
                // screen.
                case TelephonyManager.CALL_STATE_RINGING:
                    DebugLog.loge("CALL_STATE_RINGING");
                    ringing = true;
                    break;
                // Once the call is answered it no longer counts as ringing, so only callActive
                // blocks the lock screen until IDLE clears both flags.
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    DebugLog.loge("CALL_STATE_OFFHOOK");
                    callActive = true;
                    ringing = false;
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    DebugLog.loge("CALL_STATE_IDLE");
                    ringing = false;
                    callActive = false;
                    break;
            }
        }
        // Every condition must hold. For example, SCREEN_ON during an OFFHOOK call leaves
        // callActive true, so control falls to the skipped branch.
        if (WeatherUtils.canShowLockScreen(context)
                && (action.equals(Intent.ACTION_SCREEN_ON) || action.equals(Intent.ACTION_BOOT_COMPLETED))
                && !callActive && !ringing && preferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context)) {
            try {
                Intent i = new Intent(context, LockScreen.class); // Service
                // Stopping the service first means a running instance is destroyed before
                // startService creates it again.
                context.stopService(i);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startService(i);
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
        else {
            WeatherUtils.onLockScreenSkipped(context);
        }
    }
}
