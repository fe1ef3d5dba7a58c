package com.alriro.weather.forecast.live.wallpaper.service;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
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
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.49);
        fix.setLongitude(-0.15);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        LocationService.enqueue(app, new Intent());
        waitUntil(() -> ApplicationModules.getCurrentAddress(app) != null);

        Address current = ApplicationModules.getCurrentAddress(app);
        assertEquals("England, United Kingdom", current.getFormatted_address());
        assertEquals(51.49, current.getGeometry().getLocation().getLat(), 1e-9);
    }
}
