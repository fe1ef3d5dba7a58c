/*
 * Handles each broadcast it receives by logging a tick and asking WeatherUtils to refresh the
 * app's widgets; it keeps no state.
 */
package com.alriro.weather.forecast.live.wallpaper.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alriro.weather.forecast.live.wallpaper.util.WeatherUtils;
import com.utility.DebugLog;

public class ClockReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		DebugLog.logd("ON_TICKK");
		WeatherUtils.updateWidgets(context);
	}

}
