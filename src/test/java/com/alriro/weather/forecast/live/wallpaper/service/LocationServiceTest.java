/*
 * Runs LocationService with location granted and a preset last known GPS position, then waits for
 * ApplicationModules to hold a current address. One test takes the place name from the stub
 * server's answer for that position; the other swaps in a Geocoder shadow and turns on the
 * full-address preference, so the address comes from the geocoder's first line.
 */
package com.alriro.weather.forecast.live.wallpaper.service;

import android.app.Application;
import android.content.Intent;
import android.location.Geocoder;
import android.location.LocationManager;

import com.alriro.weather.forecast.live.wallpaper.StubServerTest;
import com.alriro.weather.forecast.live.wallpaper.database.ApplicationModules;
import com.alriro.weather.forecast.live.wallpaper.database.PreferenceHelper;
import com.alriro.weather.forecast.live.wallpaper.models.location.Address;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LocationServiceTest extends StubServerTest {

    @Test
    public void aFixBecomesTheNearestPlacesAddress() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The position set here is what the service reads; its latitude 51.49 comes back unchanged
        // in the stored address.
        shadowOf(grantLocation()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(51.49, -0.15));

        LocationService.enqueue(app, new Intent());
        waitUntil(() -> ApplicationModules.getCurrentAddress(app) != null);

        Address current = ApplicationModules.getCurrentAddress(app);
        // The formatted address is the place name from the stub server, while the coordinates stay
        // those of the device's position, checked to within 1e-9.
        assertEquals("England, United Kingdom", current.getFormatted_address());
        assertEquals(51.49, current.getGeometry().getLocation().getLat(), 1e-9);
    }

    /** A geocoder whose address has a single line. */
    @Implements(Geocoder.class)
    public static class OneLineGeocoder {
        @Implementation
        protected List<android.location.Address> getFromLocation(double lat, double lng, int max) {
            android.location.Address address = new android.location.Address(Locale.UK);
            address.setAddressLine(0, "Baker Street, London");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = OneLineGeocoder.class)
    public void aGeocodedAddressKeepsItsFirstLine() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With KEY_FULL_ADDRESS on, the service takes the geocoded address rather than the place
        // name.
        new PreferenceHelper().saveBooleanSPR("KEY_FULL_ADDRESS", true, app);
        shadowOf(grantLocation()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(51.52, -0.16));

        LocationService.enqueue(app, new Intent());
        waitUntil(() -> ApplicationModules.getCurrentAddress(app) != null);
        assertEquals("Baker Street, London", ApplicationModules.getCurrentAddress(app).getFormatted_address());
    }
}
