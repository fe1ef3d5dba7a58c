/*
 * Starts MainActivity with Hanoi as its place, flips drawer toggles, then drives the services by
 * sending their scheduled alarms' pending intents directly. The ongoing notification is posted
 * under id 1122 and read back by inflating its remote views; the daily forecast is posted under id
 * 1100. Cached weather lives in ApplicationModules under the key "lat,lng", and the tests age or
 * alter it to force a fetch, checking that the shown temperature follows the stored value in the
 * unit the preference picks.
 */
package com.alriro.weather.forecast.live.wallpaper.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alriro.weather.forecast.live.wallpaper.MainActivity;
import com.alriro.weather.forecast.live.wallpaper.R;
import com.alriro.weather.forecast.live.wallpaper.StubServerTest;
import com.alriro.weather.forecast.live.wallpaper.database.ApplicationModules;
import com.alriro.weather.forecast.live.wallpaper.database.PreferenceHelper;
import com.alriro.weather.forecast.live.wallpaper.fragments.NavigationDrawerFragment;
import com.alriro.weather.forecast.live.wallpaper.models.weather.Currently;
import com.alriro.weather.forecast.live.wallpaper.models.weather.WeatherEntity;
import com.alriro.weather.forecast.live.wallpaper.util.WeatherUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationsTest extends StubServerTest {
    /**
     * Key under which ApplicationModules stores Hanoi's weather; it has to match the coordinates
     * passed to place.
     */
    private static final String HANOI = "21.0285,105.8542";

    private static NotificationManager notifications(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static String ongoingText(MainActivity main) {
        // The notification's content view is a RemoteViews, so it is applied into a real view to
        // read the text shown.
        Notification posted = shadowOf(notifications(main)).getNotification(1122);
        View view = posted.contentView.apply(main.getApplicationContext(), null);
        return ((TextView) view.findViewById(R.id.tv_temperature_second)).getText().toString();
    }

    /**
     * Returns the first scheduled alarm whose pending intent targets the given service class, or
     * null when none does.
     */
    private static ShadowAlarmManager.ScheduledAlarm alarmFor(MainActivity main, Class<?> service) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(service.getName())) {
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void theOngoingNotificationShowsThePlaceInTheUsersUnits() throws Exception {
        MainActivity main = startWith(place("Hanoi, Vietnam", 21.0285, 105.8542));
        CompoundButton ongoing = NavigationDrawerFragment.drawerView.findViewById(R.id.tg_notifi_ongoing);
        // Unchecking first makes the following check a real change, since a CompoundButton calls
        // its listener only when its state changes.
        ongoing.setChecked(false);
        ongoing.setChecked(true);
        // Turning the notification on schedules NotificationService every half hour.
        assertEquals(AlarmManager.INTERVAL_HALF_HOUR, alarmFor(main, NotificationService.class).interval);
        waitUntil(() -> shadowOf(notifications(main)).getNotification(1122) != null);
        WeatherEntity hanoi = ApplicationModules.getInstance().getWeatherData(main, HANOI);
        String celsius = ongoingText(main);
        // Temperatures are stored in Fahrenheit and shown converted: a stored 86 reads "30°C",
        // since round((86 − 32) × 5 / 9) = 30.
        assertTrue(celsius.startsWith(Math.round(WeatherUtils.toCelsius(hanoi.getCurrently().getTemperature())) + "°C"));
        assertTrue((shadowOf(notifications(main)).getNotification(1122).flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // The unit preference is a string; sending the alarm's intent redraws at once instead of
        // waiting out the half-hour interval.
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", main);
        alarmFor(main, NotificationService.class).operation.send();
        waitUntil(() -> !ongoingText(main).equals(celsius));
        assertTrue(ongoingText(main).startsWith(Math.round(hanoi.getCurrently().getTemperature()) + "°F"));

        // A cache two hours old: the alarm fetches the place's forecast and shows what came back.
        Field temperature = Currently.class.getDeclaredField("temperature");
        temperature.setAccessible(true);
        temperature.setDouble(hanoi.getCurrently(), 200);
        // Moving the update time two hours back makes the cache stale, so the alarm fetches
        // instead of reusing it.
        hanoi.setUpdatedTime(hanoi.getUpdatedTime() - 2 * 60 * 60 * 1000);
        ApplicationModules.getInstance().saveWeatherData(main, HANOI, hanoi);
        alarmFor(main, NotificationService.class).operation.send();
        // The stored temperature leaving 200 shows the fetched forecast was saved; the
        // notification must then show that value in Fahrenheit.
        waitUntil(() -> ApplicationModules.getInstance().getWeatherData(main, HANOI).getCurrently().getTemperature() != 200);
        WeatherEntity fetched = ApplicationModules.getInstance().getWeatherData(main, HANOI);
        assertTrue(ongoingText(main).startsWith(Math.round(fetched.getCurrently().getTemperature()) + "°F"));

        ongoing.setChecked(false);
        // Turning the toggle off removes notification 1122 at once, with no wait.
        assertNull(shadowOf(notifications(main)).getNotification(1122));
    }

    @Test
    public void aDailyAlarmPostsTheDaysForecastFetchingItWhenStale() throws Exception {
        MainActivity main = startWith(place("Hanoi, Vietnam", 21.0285, 105.8542));
        ((CompoundButton) NavigationDrawerFragment.drawerView.findViewById(R.id.tg_alarm)).setChecked(true);
        // The alarm is set for minute 55 or later of some hour and carries that hour in its
        // HOUR_OF_DAY extra.
        ShadowAlarmManager.ScheduledAlarm alarm = alarmFor(main, AlarmService.class);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertTrue(at.get(Calendar.MINUTE) >= 55);
        int hour = shadowOf(alarm.operation).getSavedIntent().getIntExtra("HOUR_OF_DAY", -1);
        assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));

        WeatherEntity stale = ApplicationModules.getInstance().getWeatherData(main, HANOI);
        long fetched = stale.getUpdatedTime();
        // Twenty minutes old counts as stale for the alarm, so sending it must fetch and lift the
        // stored update time above fetched.
        stale.setUpdatedTime(fetched - 20 * 60 * 1000);
        ApplicationModules.getInstance().saveWeatherData(main, HANOI, stale);
        // The device's zone is set so that its clock now reads the alarm's time, hour:57.
        long dayMillis = 24 * 60 * 60 * 1000L, slot = hour * 60 * 60 * 1000L + 57 * 60 * 1000L;
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(new SimpleTimeZone((int) (slot - System.currentTimeMillis() % dayMillis), "AlarmTime"));
        try {
            alarm.operation.send();
            waitUntil(() -> shadowOf(notifications(main)).getNotification(1100) != null
                    && ApplicationModules.getInstance().getWeatherData(main, HANOI).getUpdatedTime() > fetched);
            Notification daily = shadowOf(notifications(main)).getNotification(1100);
            assertEquals("Hanoi, Vietnam", shadowOf(daily).getContentTitle().toString());
            WeatherEntity fresh = ApplicationModules.getInstance().getWeatherData(main, HANOI);
            // The text is polled, since the notification may be posted before the fresh forecast
            // reaches it.
            waitUntil(() -> shadowOf(shadowOf(notifications(main)).getNotification(1100)).getContentText().toString()
                    .startsWith(Math.round(WeatherUtils.toCelsius(fresh.getCurrently().getTemperature())) + "°C"));
        } finally {
            // Restoring the zone in finally keeps later tests on the default zone even when an
            // assertion fails.
            TimeZone.setDefault(zone);
        }
    }
}
