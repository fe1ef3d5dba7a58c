/*
 * Exercises the main screen's navigation drawer: its rows that open settings, notification, radar
 * and outside screens, and its toggles that store choices and act on them. Drawer views are looked
 * up through NavigationDrawerFragment's static drawerView. Each assertion on a started activity or
 * service takes the next intent recorded on the main screen's shadow, so checks must follow the
 * order of the clicks. Stored values are read back through PreferenceHelper keys, and alarms
 * through the shadow AlarmManager.
 */
package com.alriro.weather.forecast.live.wallpaper.fragments;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alriro.weather.forecast.live.wallpaper.MainActivity;
import com.alriro.weather.forecast.live.wallpaper.R;
import com.alriro.weather.forecast.live.wallpaper.StubServerTest;
import com.alriro.weather.forecast.live.wallpaper.activities.NotificationSetting;
import com.alriro.weather.forecast.live.wallpaper.activities.SettingActivity;
import com.alriro.weather.forecast.live.wallpaper.activities.radar.RadarActivity;
import com.alriro.weather.forecast.live.wallpaper.database.ApplicationModules;
import com.alriro.weather.forecast.live.wallpaper.database.PreferenceHelper;
import com.alriro.weather.forecast.live.wallpaper.models.Settings;
import com.alriro.weather.forecast.live.wallpaper.news.DailyNewsManager;
import com.alriro.weather.forecast.live.wallpaper.service.ServiceLockScreen;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DrawerTest extends StubServerTest {

    private static View drawer(MainActivity main, int id) {
        // Looks the view up in the fragment's static drawer view.
        return NavigationDrawerFragment.drawerView.findViewById(id);
    }

    private static int alarms(MainActivity main) {
        // The number of alarms scheduled right now; tests compare it before and after a toggle.
        return shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size();
    }

    @Test
    public void unitSettingsAreStoredWhereTheScreensReadThemAndPagesFollow() throws Exception {
        MainActivity main = startWith(place("Hanoi, Vietnam", 21.0285, 105.8542));
        drawer(main, R.id.ll_unit_settings).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        // The unit row starts the settings screen with key_resetting_unit set to true.
        assertTrue(started.getBooleanExtra("key_resetting_unit", false));
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, started).setup().get();
        ((CompoundButton) settings.findViewById(R.id.tg_temperature_f)).setChecked(true);
        // Done stores the chosen units and finishes the screen.
        settings.findViewById(R.id.btn_done_setting).performClick();
        assertTrue(settings.isFinishing());

        // The stored Settings object is read back through a Gson type token for Settings.
        Settings stored = (Settings) PreferenceHelper.getObjectSPR("KEY_SETTINGS", new TypeToken<Settings>() {
        }.getType(), main);
        assertTrue(stored.isTemperatureF);
        // Saving the unit settings also sets KEY_REMEMBER, which the drawer's own unit toggles
        // require before they store.
        assertEquals("true", PreferenceHelper.getStringKey("KEY_REMEMBER", main));
        // The cached temperature is compared only rounded: with Fahrenheit chosen, the page is
        // expected to show it without conversion.
        long fahrenheit = Math.round(ApplicationModules.getInstance().getWeatherData(main, "21.0285,105.8542").getCurrently().getTemperature());
        assertEquals(fahrenheit, Long.parseLong(pageText(main, R.id.tvTemperature)));
    }

    @Test
    public void theDrawersTogglesStoreTheirChoiceAndAct() throws Exception {
        // Unit toggles store once the unit settings have been saved (KEY_REMEMBER).
        PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", RuntimeEnvironment.getApplication());
        MainActivity main = startWith(place("Hanoi, Vietnam", 21.0285, 105.8542));
        PreferenceHelper preferences = new PreferenceHelper();
        ((CompoundButton) drawer(main, R.id.tgTemperature)).setChecked(true);
        ((CompoundButton) drawer(main, R.id.tg_time_format_menu)).setChecked(true);
        // These keys hold the string "true", not a boolean.
        assertEquals("true", PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", main));
        assertEquals("true", PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", main));
        long fahrenheit = Math.round(ApplicationModules.getInstance().getWeatherData(main, "21.0285,105.8542").getCurrently().getTemperature());
        assertEquals(fahrenheit, Long.parseLong(pageText(main, R.id.tvTemperature)));

        ((CompoundButton) drawer(main, R.id.tg_backround_by_weather)).setChecked(false);
        // The read defaults to true, so reading false proves the toggle wrote its choice.
        assertFalse(preferences.getBooleanSPR("key_auto_change_bg", main, true));
        // The main screen's own control turns automatic backgrounds back on and also checks the
        // drawer toggle.
        main.findViewById(R.id.auto_change_bg).performClick();
        assertTrue(preferences.getBooleanSPR("key_auto_change_bg", main, true));
        assertTrue(((CompoundButton) drawer(main, R.id.tg_backround_by_weather)).isChecked());

        // Turning ongoing off and then on makes its change listener fire even if it was already
        // on. Together with the daily toggle, four alarms are added.
        int before = alarms(main);
        ((CompoundButton) drawer(main, R.id.tg_notifi_ongoing)).setChecked(false);
        ((CompoundButton) drawer(main, R.id.tg_notifi_ongoing)).setChecked(true);
        assertTrue(preferences.getBooleanSPR("KEY_NOTIFICATION_ONGOING", main));
        ((CompoundButton) drawer(main, R.id.tg_alarm)).setChecked(true);
        assertEquals("true", PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", main));
        assertEquals(before + 4, alarms(main));

        // Without overlay permission, the lock-screen toggle starts the platform's overlay
        // permission screen for a result.
        ShadowSettings.setCanDrawOverlays(false);
        ((CompoundButton) drawer(main, R.id.tg_lock_screen)).setChecked(true);
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                shadowOf(main).getNextStartedActivityForResult().intent.getAction());
        // With permission granted, toggling off and then on stores the choice and starts the
        // lock-screen service.
        ShadowSettings.setCanDrawOverlays(true);
        ((CompoundButton) drawer(main, R.id.tg_lock_screen)).setChecked(false);
        ((CompoundButton) drawer(main, R.id.tg_lock_screen)).setChecked(true);
        assertTrue(preferences.getBooleanSPR("KEY_LOCK_SCREEN", main));
        java.util.List<String> started = new java.util.ArrayList<>();
        // Every started service is drained, because others may have started earlier; the check is
        // only that the lock-screen service is among them.
        for (Intent service; (service = shadowOf(main).getNextStartedService()) != null; ) {
            started.add(service.getComponent().getClassName());
        }
        assertTrue(started.contains(ServiceLockScreen.class.getName()));

        // Daily news is enabled even without overlay permission, and a MaterialDialog is shown and
        // still open.
        ShadowSettings.setCanDrawOverlays(false);
        ((CompoundButton) drawer(main, R.id.tg_daily_weather_news)).setChecked(true);
        assertTrue(DailyNewsManager.isEnabled(main));
        assertTrue(ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void notificationSettingsAreTakenUpByTheDrawer() throws Exception {
        MainActivity main = startWith(place("Hanoi, Vietnam", 21.0285, 105.8542));
        drawer(main, R.id.ll_notifi).performClick();
        // The notification screen is built from the intent the drawer row started.
        NotificationSetting screen = Robolectric.buildActivity(NotificationSetting.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((CompoundButton) screen.findViewById(R.id.tg_daily_notification)).setChecked(true);
        assertEquals("true", PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", main));
        int before = alarms(main);
        // The extra alarms appear only after the main screen is paused and resumed; here that adds
        // three.
        mainController.pause().resume();
        assertEquals(before + 3, alarms(main));
        // Each daily slot first fires at its next time, even when today's has passed.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Only alarms repeating daily must fire in the future; the first operand lets the
            // others pass.
            assertTrue(alarm.interval != AlarmManager.INTERVAL_DAY || alarm.triggerAtTime > System.currentTimeMillis());
        }
    }

    @Test
    public void rowsThatLeaveTheAppStartTheirIntents() throws Exception {
        MainActivity main = startWith(place("Hanoi, Vietnam", 21.0285, 105.8542));
        // Each row's start is taken in click order from the shadow's queue of started activities.
        drawer(main, R.id.llRate).performClick();
        assertEquals("market://details?id=com.sampledev.weather.forecast.live.wallpaper", shadowOf(main).getNextStartedActivity().getDataString());
        drawer(main, R.id.llMoreApp).performClick();
        assertEquals("market://developer?id=Sampledev", shadowOf(main).getNextStartedActivity().getDataString());
        drawer(main, R.id.llfeedback).performClick();
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith(main.getString(R.string.feedback_mail_sub_str)));
        drawer(main, R.id.ll_website).performClick();
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("http://skycast.example/"));
        drawer(main, R.id.llWeatherRadar).performClick();
        // The radar row starts for a result, so it is read from the separate for-result queue.
        assertEquals(RadarActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        drawer(main, R.id.llRemoveAds).performClick();
        // Remove-ads shows a dialog; its positive button opens the store page of the paid app.
        MaterialDialog pro = (MaterialDialog) ShadowDialog.getLatestDialog();
        pro.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("market://details?id=com.sampledev.weather.forecast.live.wallpaper.pro", shadowOf(main).getNextStartedActivity().getDataString());
    }
}
