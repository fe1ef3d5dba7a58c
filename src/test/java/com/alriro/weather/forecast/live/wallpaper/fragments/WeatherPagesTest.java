/*
 * Checks the weather pages in the main screen's pager against the stub server: one page per place,
 * unit formatting, refresh of stale data, the detail screens and the hours of a chosen day.
 * Weather is cached by ApplicationModules under "lat,lng" keys, and a day's hours under
 * "lat,lng,time". The tests read the cache and compare it with page text, using celsius, shown and
 * pageText from StubServerTest. visible finds the HomeFragment whose view sits at the pager's
 * current index, which the page-text checks rely on.
 */
package com.alriro.weather.forecast.live.wallpaper.fragments;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.alriro.weather.forecast.live.wallpaper.MainActivity;
import com.alriro.weather.forecast.live.wallpaper.R;
import com.alriro.weather.forecast.live.wallpaper.StubServerTest;
import com.alriro.weather.forecast.live.wallpaper.database.ApplicationModules;
import com.alriro.weather.forecast.live.wallpaper.database.PreferenceHelper;
import com.alriro.weather.forecast.live.wallpaper.models.weather.DataHour;
import com.alriro.weather.forecast.live.wallpaper.models.weather.WeatherEntity;
import com.alriro.weather.forecast.live.wallpaper.network.UrlBuilder;
import com.alriro.weather.forecast.live.wallpaper.util.WeatherUtils;
import com.alriro.weather.forecast.live.wallpaper.weather.WeatherConstants;
import com.github.mikephil.charting.charts.LineChart;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class WeatherPagesTest extends StubServerTest {
    /**
     * Cache keys for the two places, as "latitude,longitude".
     */
    private static final String HANOI = "21.0285,105.8542", REYKJAVIK = "64.1466,-21.9426";

    private static WeatherEntity cached(MainActivity activity, String key) {
        // Null until that place's weather has been fetched and cached.
        return ApplicationModules.getInstance().getWeatherData(activity, key);
    }

    private static MainActivity twoPlaces() throws InterruptedException {
        MainActivity activity = startWith(place("Hanoi, Vietnam", 21.0285, 105.8542), place("Reykjavik, Iceland", 64.1466, -21.9426));
        // Returns only once the first place's weather is cached, so callers can read it right
        // away.
        waitUntil(() -> cached(activity, HANOI) != null);
        return activity;
    }

    @Test
    public void twoPlacesHaveTwoPagesWithTheirOwnWeather() throws Exception {
        MainActivity activity = twoPlaces();
        // Current location is off and the network up: no dialog says there is no connection.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof AlertDialog && dialog.isShowing());
        }
        // celsius converts the cached temperature, because the default unit is Celsius.
        assertEquals(celsius(cached(activity, HANOI)), shown(activity));
        LineChart chart = visible(activity).getView().findViewById(R.id.line_chart_hourly);
        // The hourly chart's first data set is expected to hold 25 points.
        assertEquals(25, chart.getData().getDataSetByIndex(0).getValues().size());
        // The main screen's background follows the current weather icon of the place shown.
        assertEquals(WeatherUtils.getBackgroundResource(cached(activity, HANOI).getCurrently().getIcon()), activity.getBgResId());
        // Index 2 shows the second place; the test waits for its weather to be cached and shown.
        activity.getPager().setCurrentItem(2, false);
        waitUntil(() -> cached(activity, REYKJAVIK) != null
                && celsius(cached(activity, REYKJAVIK)) == shown(activity));
        // Different temperatures show the second page is not repeating the first place's data.
        assertNotEquals(cached(activity, HANOI).getCurrently().getTemperature(), cached(activity, REYKJAVIK).getCurrently().getTemperature());

        // Paging back past the first place lands on the last one (the ad page).
        activity.getPager().setCurrentItem(1, false);
        activity.getPager().setCurrentItem(0, true);
        waitUntil(() -> {
            // computeScroll moves the smooth scroll forward, which otherwise waits for display
            // frames, until the pager settles on item 3.
            activity.getPager().computeScroll();
            return activity.getPager().getCurrentItem() == 3;
        });
    }

    @Test
    public void unitsChangeWhatThePageShows() throws Exception {
        // Pressure unit 0, saved before start, makes pages show mmHg.
        PreferenceHelper.saveIntSPR("key_pressure_unit", 0, RuntimeEnvironment.getApplication());
        MainActivity activity = twoPlaces();
        double hectopascals = cached(activity, HANOI).getDaily().getData().get(0).getPressure();
        assertTrue(pageText(activity, R.id.tvPressure).endsWith(" mmHg"));
        // hPa × 0.750062 gives mmHg, for example 1013 hPa → 759.8 mmHg; the 0.05 tolerance allows
        // for one shown decimal.
        assertEquals(hectopascals * 0.750062, Double.parseDouble(pageText(activity, R.id.tvPressure).split(" ")[0]), 0.05);
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", activity);
        PreferenceHelper.saveIntSPR("key_wind_speed_unit", 1, activity);
        // refresh makes the static unit setting read the preferences again, and the shown page
        // updates without a restart.
        WeatherConstants.TemperatureUnitSetting.refresh();
        WeatherEntity hanoi = cached(activity, HANOI);
        assertEquals(Math.round(hanoi.getCurrently().getTemperature()), shown(activity));
        // Wind unit 1 shows the cached speed rounded, followed by " mph".
        assertEquals(Math.round(hanoi.getCurrently().getWindSpeed()) + " mph", pageText(activity, R.id.tvWindSpeed));
        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "true", activity);
        WeatherConstants.TimeFormatSetting.refresh();
        // With 12-hour time, sunrise shows as two-digit hour and minute followed by AM or PM.
        assertTrue(pageText(activity, R.id.tvSunrise).matches("\\d\\d:\\d\\d [AP]M"));
    }

    @Test
    public void pullToRefreshFetchesOnlyStaleWeather() throws Exception {
        MainActivity activity = twoPlaces();
        HomeFragment page = (HomeFragment) visible(activity);
        long fetched = cached(activity, HANOI).getUpdatedTime();
        int requests = server.requestCount();
        // The weather was just fetched, so refreshing sends no request.
        page.onRefresh();
        settle();
        assertEquals(requests, server.requestCount());

        WeatherEntity stale = cached(activity, HANOI);
        // Moving the update time back 20 minutes (1,200,000 ms) makes the cached weather stale, so
        // the next refresh fetches it again.
        stale.setUpdatedTime(fetched - 20 * 60 * 1000);
        ApplicationModules.getInstance().saveWeatherData(activity, HANOI, stale);
        page.onRefresh();
        // A newer update time proves a new reply replaced the stale entry.
        waitUntil(() -> cached(activity, HANOI).getUpdatedTime() > fetched);
    }

    @Test
    public void detailsOpenWithThePagesDataAndBackReturns() throws Exception {
        MainActivity activity = twoPlaces();
        // The more-hours row opens the hourly detail fragment, whose list has one row per cached
        // hour.
        visible(activity).getView().findViewById(R.id.llMoreHour).performClick();
        waitUntil(() -> activity.hourlyDetailFragment != null && activity.hourlyDetailFragment.getView() != null);
        ListView hours = activity.hourlyDetailFragment.getView().findViewById(R.id.lv_detail);
        assertEquals(cached(activity, HANOI).getHourly().getData().size(), hours.getAdapter().getCount());
        activity.onBackPressed();
        // Back pops the detail fragment, leaving the back stack empty.
        waitUntil(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 0);

        visible(activity).getView().findViewById(R.id.llMoreDay).performClick();
        waitUntil(() -> activity.dailyDetailFragment != null && activity.dailyDetailFragment.getView() != null);
        ListView days = activity.dailyDetailFragment.getView().findViewById(R.id.lv_detail);
        assertEquals(cached(activity, HANOI).getDaily().getData().size(), days.getAdapter().getCount());
        activity.onBackPressed();
        waitUntil(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 0);
        // After the details close, the pager is visible again.
        assertEquals(View.VISIBLE, activity.getPager().getVisibility());
    }

    /** Opens the second day of the page shown: the list of its hours once shown. */
    private static ListView showSecondDay(MainActivity activity) throws InterruptedException {
        android.support.v7.widget.RecyclerView days = visible(activity).getView().findViewById(R.id.rvDay);
        days.measure(0, 0);
        // The day list is laid out 2000×400 so it creates a holder for position 1.
        days.layout(0, 0, 2000, 400);
        days.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Waits until the hour list fragment has a view and its list has an adapter.
        waitUntil(() -> activity.hourlyForecastFragment.getView() != null
                && ((ListView) activity.hourlyForecastFragment.getView().findViewById(R.id.lvHour)).getAdapter() != null);
        return activity.hourlyForecastFragment.getView().findViewById(R.id.lvHour);
    }

    /** Opens the second day of the page shown, and returns the first of its hours once shown. */
    private static DataHour openSecondDay(MainActivity activity) throws InterruptedException {
        ListView hours = showSecondDay(activity);
        // The list holds 25 items and item 0 is not an hour, so item 1 is the day's first hour.
        assertEquals(24 + 1, hours.getAdapter().getCount());
        return (DataHour) hours.getAdapter().getItem(1);
    }

    @Test
    public void aDaysHoursComeFromTheServerForEachPlace() throws Exception {
        // London and Paris share a time zone, so their days start at the same time.
        MainActivity activity = startWith(place("London, United Kingdom", 51.5074, -0.1278), place("Paris, France", 48.8566, 2.3522));
        DataHour london = openSecondDay(activity);
        // Opening the day caches its hours under "lat,lng,time", where time is the first hour's
        // time.
        assertTrue(ApplicationModules.getInstance().getHourlyWeatherData(activity, "51.5074,-0.1278," + london.getTime()) != null);
        activity.onBackPressed();
        waitUntil(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 0);
        activity.getPager().setCurrentItem(2, false);
        waitUntil(() -> "Paris, France".equals(((android.widget.TextView) activity.findViewById(R.id.tvTitle)).getText().toString())
                && !pageText(activity, R.id.tvTemperature).isEmpty());
        DataHour paris = openSecondDay(activity);
        // The same first-hour time with different temperatures shows each place's hours were
        // fetched for that place.
        assertEquals(london.getTime(), paris.getTime());
        assertNotEquals(london.getTemperature(), paris.getTemperature());
    }

    @Test
    public void aDayWithoutHoursOrDaylightStillShows() throws Exception {
        // Today's forecast for Longyearbyen, cached with sunrise equal to sunset.
        String body = new String(new URL(UrlBuilder.forecastUrl(78.22, 15.65)).openStream().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject json = new Gson().fromJson(body, JsonObject.class);
        JsonObject today = json.getAsJsonObject("daily").getAsJsonArray("data").get(0).getAsJsonObject();
        // Sunset is set equal to sunrise, so the first day has no daylight.
        today.add("sunsetTime", today.get("sunriseTime"));
        WeatherEntity polar = WeatherUtils.parseWeather(json.toString());
        // A fresh update time keeps the start from fetching again and overwriting this entry.
        polar.setUpdatedTime(System.currentTimeMillis());
        ApplicationModules.getInstance().saveWeatherData(RuntimeEnvironment.getApplication(), "78.22,15.65", polar);
        MainActivity activity = startWith(place("Longyearbyen, Svalbard", 78.22, 15.65));
        // The page shows the edited forecast's temperature, so a day with no daylight still
        // renders.
        assertEquals(celsius(polar), shown(activity));

        // The second day's hours, cached empty.
        WeatherEntity noHours = WeatherUtils.parseWeather(json.toString());
        // The second day's hours are cached empty under the same "lat,lng,time" key the page
        // reads.
        noHours.getHourly().getData().clear();
        ApplicationModules.getInstance().saveHourlyWeatherData(activity, "78.22,15.65," + polar.getDaily().getData().get(1).getTime(), noHours);
        // With no hours, the hour list is hidden (GONE) instead of left empty.
        assertEquals(View.GONE, showSecondDay(activity).getVisibility());
    }

    /** The page the pager shows. */
    static Fragment visible(MainActivity activity) {
        // A fragment counts only if it is a HomeFragment, its view is attached to the pager, and
        // its child index equals the current item; otherwise the helper throws.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment && fragment.getView() != null && fragment.getView().getParent() == activity.getPager()
                    && activity.getPager().indexOfChild(fragment.getView()) == activity.getPager().getCurrentItem()) {
                return fragment;
            }
        }
        throw new AssertionError("no page shown");
    }
}
