/*
 * Checks that a fix arriving after the first page has shown becomes the current address. The test
 * grants location, starts the app and waits for a temperature, then simulates a fix at 35.6,
 * 139.7.
 */
package com.alriro.weather.forecast.live.wallpaper;

import android.app.Application;
import android.location.LocationManager;
import android.widget.TextView;

import com.alriro.weather.forecast.live.wallpaper.database.ApplicationModules;
import com.alriro.weather.forecast.live.wallpaper.models.location.Address;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CurrentLocationTest extends StubServerTest {

    @Test
    public void aFixFromTheDeviceBecomesTheFirstPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager manager = grantLocation();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> !pageText(activity, R.id.tvTemperature).isEmpty());

        shadowOf(manager).simulateLocation(fix(35.6, 139.7));
        // The wait ends only when the current address has the fix's latitude and its name matches
        // the page title.
        waitUntil(() -> {
            Address current = ApplicationModules.getCurrentAddress(app);
            return current.getGeometry().getLocation().getLat() == 35.6
                    && current.getFormatted_address().equals(((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        });
        assertEquals("Tokyo, Japan", ApplicationModules.getCurrentAddress(app).getFormatted_address());
        // The located place is expected at pager item 1.
        assertEquals(1, activity.getPager().getCurrentItem());
    }
}
