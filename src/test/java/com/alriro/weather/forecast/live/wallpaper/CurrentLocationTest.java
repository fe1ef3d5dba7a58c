package com.alriro.weather.forecast.live.wallpaper;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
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
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> !pageText(activity, R.id.tvTemperature).isEmpty());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.6);
        fix.setLongitude(139.7);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
        waitUntil(() -> {
            Address current = ApplicationModules.getCurrentAddress(app);
            return current.getGeometry().getLocation().getLat() == 35.6
                    && current.getFormatted_address().equals(((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        });
        assertEquals("Tokyo, Japan", ApplicationModules.getCurrentAddress(app).getFormatted_address());
        assertEquals(1, activity.getPager().getCurrentItem());
    }
}
