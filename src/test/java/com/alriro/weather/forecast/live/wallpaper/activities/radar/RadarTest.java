/*
 * Opens the weather radar screen from the main screen, through the drawer row or a page's radar
 * preview, and checks what its WebView is told to load. The WebView shadow records the last loaded
 * URL, so the tests compare URLs and javascript: calls instead of rendering a map. openFrom checks
 * the for-result start and returns the controller so a test can run destroy itself. Layer choices
 * are read back from PreferenceHelper.
 */
package com.alriro.weather.forecast.live.wallpaper.activities.radar;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alriro.weather.forecast.live.wallpaper.MainActivity;
import com.alriro.weather.forecast.live.wallpaper.R;
import com.alriro.weather.forecast.live.wallpaper.StubServerTest;
import com.alriro.weather.forecast.live.wallpaper.database.PreferenceHelper;
import com.alriro.weather.forecast.live.wallpaper.fragments.NavigationDrawerFragment;
import com.alriro.weather.forecast.live.wallpaper.weather.WeatherConstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RadarTest extends StubServerTest {

    private static ActivityController<RadarActivity> openFrom(MainActivity main) {
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The main screen starts the radar screen for a result with request code 888; both the
        // drawer row and the page preview are expected to use it.
        assertEquals(888, started.requestCode);
        return Robolectric.buildActivity(RadarActivity.class, started.intent).setup();
    }

    @Test
    public void theRadarShowsThePagesPlaceAndItsLayers() throws Exception {
        MainActivity main = startWith(place("Hanoi, Vietnam", 21.0285, 105.8542));
        // The drawer's views are reached through the fragment's static drawerView.
        NavigationDrawerFragment.drawerView.findViewById(R.id.llWeatherRadar).performClick();
        ActivityController<RadarActivity> screen = openFrom(main);
        RadarActivity radar = screen.get();
        WebView page = radar.findViewById(R.id.web_view_radar);
        // The first load carries the page's latitude and longitude, the stored overlay (rain) and
        // its metric (mm).
        assertEquals("https://weather-maps.example/en/radar-mobile?lat=21.0285&lng=105.8542&overlay=rain&metric=mm",
                shadowOf(page).getLastLoadedUrl());

        // Reload calls into the loaded page through a javascript: URL to set the metric again,
        // instead of loading the map anew.
        radar.findViewById(R.id.btn_radar_reload).performClick();
        assertEquals("javascript:W.overlays.rain.setMetric('mm')", shadowOf(page).getLastLoadedUrl());

        settle(); // the click debouncer lets the next click through
        radar.findViewById(R.id.iv_drop_menu).performClick();
        RecyclerView layers = radar.findViewById(R.id.rv_drop_menu);
        // Measure and layout make the layer menu create its holders; position 1 is expected to be
        // the wind layer.
        layers.measure(0, 0);
        layers.layout(0, 0, 1000, 1000);
        layers.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("wind", PreferenceHelper.getRadarType(radar));
        // A new layer is both stored and pushed into the open page through a javascript: call,
        // with no reload.
        assertEquals("javascript:W.store.set('overlay', 'wind')", shadowOf(page).getLastLoadedUrl());

        // A second load, such as a redirect, hides the map until it finishes too.
        WebViewClient client = shadowOf(page).getWebViewClient();
        // The first load is finished before the second starts, so the INVISIBLE state can only
        // come from the second start.
        client.onPageFinished(page, "first");
        client.onPageStarted(page, "second", null);
        assertEquals(View.INVISIBLE, page.getVisibility());
        client.onPageFinished(page, "second");
        // Showing the map again runs after onPageFinished returns, so pending work is drained
        // before checking.
        settle();
        assertEquals(View.VISIBLE, page.getVisibility());

        radar.findViewById(R.id.btn_back_radar).performClick();
        assertTrue(radar.isFinishing());
        // Destroying through the controller runs the activity's teardown, which destroys the
        // WebView and clears the static radar ad view.
        screen.destroy();
        assertTrue(shadowOf(page).wasDestroyCalled());
        assertNull(WeatherConstants.radarAdView);
    }

    @Test
    public void thePagesRadarPreviewShowsItsPlaceAndOpensTheRadar() throws Exception {
        MainActivity main = startWith(place("Hanoi, Vietnam", 21.0285, 105.8542));
        // The preview WebView is added to the page only after the page loads, so the test polls
        // for it.
        waitUntil(() -> previewUrl(main) != null);
        // The prefix check leaves room for more query parameters after the overlay.
        assertTrue(previewUrl(main).startsWith("http://maps.example/en/radar-mobile?lat=21.0285&lng=105.8542&overlay=rain"));
        visiblePage(main).findViewById(R.id.btn_radar_address).performClick();
        // The preview button passes the page's place name to the radar screen in the ADDRESS_NAME
        // extra.
        assertEquals("Hanoi, Vietnam", openFrom(main).get().getIntent().getStringExtra("ADDRESS_NAME"));
    }

    private static android.view.View visiblePage(MainActivity main) {
        // Returns the first pager child whose radar container already holds a view, or null so
        // callers can poll.
        for (int i = 0; i < main.getPager().getChildCount(); i++) {
            android.view.View page = main.getPager().getChildAt(i);
            if (page.findViewById(R.id.web_radar_address) != null
                    && ((ViewGroup) page.findViewById(R.id.web_radar_address)).getChildCount() > 0) {
                return page;
            }
        }
        return null;
    }

    private static String previewUrl(MainActivity main) {
        android.view.View page = visiblePage(main);
        // The preview WebView is the container's first child; its shadow gives the URL it last
        // loaded.
        return page == null ? null : shadowOf((WebView) ((ViewGroup) page.findViewById(R.id.web_radar_address)).getChildAt(0)).getLastLoadedUrl();
    }
}
