/*
 * Places home screen widgets of four providers by binding ids in the shadow AppWidgetManager and
 * handing the provider an update intent naming them, then reads each widget's drawn views through
 * getViewFor. Weather for a place is cached in ApplicationModules under "lat,lng"; tests age or
 * strip it so widgets and the widget services fetch again, and wait on stored update times and on
 * the refresh button coming back. Tests that redraw through broadcasts first unregister the other
 * providers, while placing widgets calls a provider's onReceive directly and so works for any
 * provider.
 */
package com.alriro.weather.forecast.live.wallpaper.widgets;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alriro.weather.forecast.live.wallpaper.R;
import com.alriro.weather.forecast.live.wallpaper.StubServerTest;
import com.alriro.weather.forecast.live.wallpaper.activities.SettingActivity;
import com.alriro.weather.forecast.live.wallpaper.database.ApplicationModules;
import com.alriro.weather.forecast.live.wallpaper.database.Preference;
import com.alriro.weather.forecast.live.wallpaper.database.PreferenceHelper;
import com.alriro.weather.forecast.live.wallpaper.models.location.Address;
import com.alriro.weather.forecast.live.wallpaper.models.weather.WeatherEntity;
import com.alriro.weather.forecast.live.wallpaper.service.WidgetService;
import com.alriro.weather.forecast.live.wallpaper.service.WidgetTransService;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WidgetsTest extends StubServerTest {
    private static final String HANOI = "21.0285,105.8542";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the application's AppWidgetManager; it holds the id bindings and the views each
     * provider last drew.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    /**
     * Returns "" when there is no widget view yet or it lacks the id, so wait conditions can poll
     * before anything is drawn without throwing.
     */
    private static String text(View widget, int id) {
        TextView view = widget == null ? null : widget.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    /**
     * Static and only ever incremented, counting up from 100, so within one loaded copy of this
     * class no id is bound twice.
     */
    private static int nextId = 100;

    /** A widget of the provider on the home screen: its id is bound, then the system's update broadcast reaches the provider. */
    private int placeWidget(Class<? extends AppWidgetProvider> provider) throws Exception {
        return placeWidgets(provider, 1)[0];
    }

    /** Widgets of the provider that one update broadcast names. */
    private int[] placeWidgets(Class<? extends AppWidgetProvider> provider, int count) throws Exception {
        // All ids are bound first and then named together in one EXTRA_APPWIDGET_IDS array, so a
        // single update covers them all.
        int[] ids = new int[count];
        for (int i = 0; i < count; i++) {
            ids[i] = nextId++;
            widgets.bindAppWidgetId(ids[i], new ComponentName(app, provider));
        }
        // A new provider instance is made by reflection and its onReceive is called directly, so
        // no broadcast delivery is involved.
        provider.getDeclaredConstructor().newInstance().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setClass(app, provider).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
        // Waits until every placed widget shows some temperature text, which marks that each has
        // finished drawing.
        waitUntil(() -> Arrays.stream(ids).noneMatch(id -> text(widgets.getViewFor(id), R.id.tv_temperature_widget).isEmpty()));
        return ids;
    }

    /**
     * Robolectric hands a broadcast to every provider whose filter matches, named or not; the
     * system gives it to the named one only. So the tests whose widgets redraw through
     * broadcasts keep one provider.
     */
    private void keepOnlyProvider(Class<?> provider) {
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.broadcastReceiver instanceof AppWidgetProvider && wrapper.broadcastReceiver.getClass() != provider) {
                app.unregisterReceiver(wrapper.broadcastReceiver);
            }
        }
    }

    @Test
    public void eachWidgetDrawsItsPlace() throws Exception {
        startWith(place("Hanoi, Vietnam", 21.0285, 105.8542));
        // One widget per provider, the last being KWidgetProvider, which ids[3] refers to below.
        int[] ids = {placeWidget(WidgetProvider.class),
                placeWidget(WidgetProviderTrans.class),
                placeWidget(NewWidgetProviderTrans.class),
                placeWidget(KWidgetProvider.class)};
        for (int id : ids) {
            assertEquals("Hanoi, Vietnam", text(widgets.getViewFor(id), R.id.tv_address_widget));
            assertFalse(text(widgets.getViewFor(id), R.id.tv_summary_widget).isEmpty());
        }
        View k = widgets.getViewFor(ids[3]);
        // Only the KWidgetProvider layout has the humidity view, shown as digits followed by "%",
        // such as "83%"; the WidgetProvider layout lacks it.
        assertTrue(text(k, R.id.hudimity).matches("[0-9]+%"));
        assertFalse(text(k, R.id.temp_6).isEmpty());
        assertEquals(null, widgets.getViewFor(ids[0]).findViewById(R.id.hudimity));
    }

    @Test
    public void theMinuteTickRedrawsInTheUsersUnits() throws Exception {
        startWith(place("Hanoi, Vietnam", 21.0285, 105.8542));
        // This test redraws through ACTION_TIME_TICK, so all other providers are unregistered
        // first.
        keepOnlyProvider(WidgetProvider.class);
        int id = placeWidget(WidgetProvider.class);
        String celsius = text(widgets.getViewFor(id), R.id.tv_temperature_widget);
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", app);
        // The minute tick redraws the widget in the new unit; the unit label gaining "F" marks
        // that the redraw happened.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        waitUntil(() -> text(widgets.getViewFor(id), R.id.tv_temperature_type).contains("F"));
        int fahrenheit = Integer.parseInt(text(widgets.getViewFor(id), R.id.tv_temperature_widget));
        // Converting back, 86 °F gives (86 − 32) × 5 / 9 = 30, which must lie within 1 of the
        // earlier Celsius reading to allow for rounding on both sides.
        assertEquals(Math.round((fahrenheit - 32) * 5 / 9.0), Integer.parseInt(celsius), 1);
    }

    @Test
    public void withNoPlaceAWidgetIsEmpty() {
        // With current location off and no place started, the widget has nothing to show; the
        // empty view must be visible as soon as onReceive returns, with no wait.
        new PreferenceHelper().saveBooleanSPR("KEY_CURRENT_LOCATION", false, app);
        int id = nextId++;
        widgets.bindAppWidgetId(id, new ComponentName(app, WidgetProvider.class));
        new WidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setClass(app, WidgetProvider.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.ll_widget_empty).getVisibility());
    }

    @Test
    public void refreshFetchesAgainAndTapOpensTheSettings() throws Exception {
        startWith(place("Hanoi, Vietnam", 21.0285, 105.8542));
        keepOnlyProvider(WidgetProvider.class);
        int id = placeWidget(WidgetProvider.class);
        // The service reuses weather younger than 30 minutes, so this is older.
        WeatherEntity before = ApplicationModules.getInstance().getWeatherData(app, HANOI);
        before.setUpdatedTime(before.getUpdatedTime() - 40 * 60 * 1000);
        ApplicationModules.getInstance().saveWeatherData(app, HANOI, before);
        // Clicking refresh must lead to a fetch: the stored update time has to rise above the aged
        // value.
        widgets.getViewFor(id).findViewById(R.id.iv_refresh_widget).performClick();
        waitUntil(() -> ApplicationModules.getInstance().getWeatherData(app, HANOI).getUpdatedTime() > before.getUpdatedTime());

        widgets.getViewFor(id).findViewById(R.id.ll_widget).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        // Tapping the widget body opens SettingActivity with the place's name in
        // KEY_LOCATION_WIDGET.
        assertEquals("Hanoi, Vietnam", settings.getStringExtra("KEY_LOCATION_WIDGET"));
    }

    @Test
    public void everyWidgetOfOneUpdateDrawsAndEndsItsRefresh() throws Exception {
        startWith(place("Hanoi, Vietnam", 21.0285, 105.8542));
        // Only NewWidgetProviderTrans stays registered, yet the other providers can still be
        // placed, since placeWidgets calls onReceive directly instead of broadcasting.
        keepOnlyProvider(NewWidgetProviderTrans.class);
        // Two widgets each of three other providers share the place with the pair placed below.
        placeWidgets(WidgetProvider.class, 2);
        placeWidgets(WidgetProviderTrans.class, 2);
        placeWidgets(KWidgetProvider.class, 2);
        // An old cached forecast with no hour that matches now: the widget asks for a fresh one.
        JsonObject noHourNow = new Gson().toJsonTree(ApplicationModules.getInstance().getWeatherData(app, HANOI)).getAsJsonObject();
        // Zeroing updatedTime and currently.time and emptying the hourly data leaves nothing in
        // the cache that matches now.
        noHourNow.addProperty("updatedTime", 0);
        noHourNow.getAsJsonObject("currently").addProperty("time", 0);
        noHourNow.getAsJsonObject("hourly").add("data", new JsonArray());
        ApplicationModules.getInstance().saveWeatherData(app, HANOI, new Gson().fromJson(noHourNow, WeatherEntity.class));
        int[] ids = placeWidgets(NewWidgetProviderTrans.class, 2);

        // Both widgets of the place refresh it; the one fetch ends both refreshes.
        WeatherEntity before = ApplicationModules.getInstance().getWeatherData(app, HANOI);
        // Aged by 40 minutes, past the 30 the services reuse, so the refresh clicks must fetch.
        before.setUpdatedTime(before.getUpdatedTime() - 40 * 60 * 1000);
        ApplicationModules.getInstance().saveWeatherData(app, HANOI, before);
        for (int id : ids) {
            widgets.getViewFor(id).findViewById(R.id.iv_refresh_widget).performClick();
        }
        // The wait ends only when the fetch is saved and both widgets show their refresh button
        // again, so the one fetch has to end both refreshes.
        waitUntil(() -> ApplicationModules.getInstance().getWeatherData(app, HANOI).getUpdatedTime() > before.getUpdatedTime()
                && Arrays.stream(ids).allMatch(id -> widgets.getViewFor(id).findViewById(R.id.iv_refresh_widget).getVisibility() == View.VISIBLE));
    }

    @Test
    public void placesRefreshedTogetherAreAllFetched() throws Exception {
        startWith(place("Hanoi, Vietnam", 21.0285, 105.8542), place("Reykjavik, Iceland", 64.1466, -21.9426));
        String[] keys = {HANOI, "64.1466,-21.9426"};
        // The same round runs once through WidgetService and once through WidgetTransService, each
        // starting from data aged 40 minutes.
        for (Class<?> service : new Class<?>[]{WidgetService.class, WidgetTransService.class}) {
            long stale = System.currentTimeMillis() - 40 * 60 * 1000;
            for (String key : keys) {
                WeatherEntity weather = ApplicationModules.getInstance().getWeatherData(app, key);
                // A place with no cached weather yet is skipped here, having nothing to age; it
                // still has to be fetched for the wait to end.
                if (weather != null) {
                    weather.setUpdatedTime(stale);
                    ApplicationModules.getInstance().saveWeatherData(app, key, weather);
                }
            }
            for (Address address : Preference.getAddressList(app)) {
                // One work intent per saved address, each marked as a refresh and carrying that
                // address, all started back to back before any wait.
                Intent work = new Intent(app, service).putExtra("WIDGET_REFRESH", "WIDGET_REFRESH").putExtra("ADDRESS_ENTITY", address);
                if (service == WidgetService.class) {
                    WidgetService.startWork(app, work);
                } else {
                    WidgetTransService.startWork(app, work);
                }
            }
            // Every key must end up with weather newer than stale, so each address of the batch
            // has to be fetched, not just one of them.
            waitUntil(() -> Arrays.stream(keys).map(key -> ApplicationModules.getInstance().getWeatherData(app, key))
                    .allMatch(weather -> weather != null && weather.getUpdatedTime() > stale));
        }
    }
}
