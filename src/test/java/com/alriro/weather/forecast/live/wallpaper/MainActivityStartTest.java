/*
 * Checks that a plain start, with no saved place and no location permission, reaches a first page
 * with the expected title and temperature.
 */
package com.alriro.weather.forecast.live.wallpaper;

import android.widget.TextView;

import com.alriro.weather.forecast.live.wallpaper.database.ApplicationModules;
import com.alriro.weather.forecast.live.wallpaper.models.weather.WeatherEntity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class MainActivityStartTest extends StubServerTest {

    @Test
    public void theFirstPageShowsThisMachinesPlaceAndItsTemperature() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The wait needs the current address set, weather cached under the key "lat,lng", and a
        // non-empty temperature on the page shown.
        waitUntil(() -> ApplicationModules.getCurrentAddress(activity) != null
                && ApplicationModules.getInstance().getWeatherData(activity, "51.5074,-0.1278") != null
                && !pageText(activity, R.id.tvTemperature).isEmpty());
        WeatherEntity weather = ApplicationModules.getInstance().getWeatherData(activity, "51.5074,-0.1278");
        assertEquals("London,United Kingdom", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        // celsius rounds the cached temperature and shown parses the page text, so both sides are
        // whole numbers.
        assertEquals(celsius(weather), shown(activity));
    }
}
