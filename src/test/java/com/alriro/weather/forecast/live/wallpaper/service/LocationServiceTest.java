package com.alriro.weather.forecast.live.wallpaper.service;

import android.app.Application;
import android.content.Intent;
import android.location.LocationManager;

import com.alriro.weather.forecast.live.wallpaper.StubServerTest;
import com.alriro.weather.forecast.live.wallpaper.database.ApplicationModules;
import com.alriro.weather.forecast.live.wallpaper.models.location.Address;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LocationServiceTest extends StubServerTest {

    @Test
    public void aFixBecomesTheNearestPlacesAddress() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(grantLocation()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(51.49, -0.15));

        LocationService.enqueue(app, new Intent());
        waitUntil(() -> ApplicationModules.getCurrentAddress(app) != null);

        Address current = ApplicationModules.getCurrentAddress(app);
        assertEquals("England, United Kingdom", current.getFormatted_address());
        assertEquals(51.49, current.getGeometry().getLocation().getLat(), 1e-9);
    }
}
