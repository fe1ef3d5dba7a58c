/*
 * Drives CurrentLocationFinder against the stub server from StubServerTest and records its
 * listener callbacks in two fields: place for a success body and failure for a failure message.
 * JUnit builds a new instance for each test, so both fields start null and each wait ends on the
 * first callback that fills one. The tests cover a lookup that first fetches and stores a key, a
 * saved key the server refuses, and replies held back long enough for the finder to give up on its
 * own.
 */
package com.alriro.weather.forecast.live.wallpaper.network;

import com.alriro.weather.forecast.live.wallpaper.StubServerTest;
import com.alriro.weather.forecast.live.wallpaper.database.PreferenceHelper;
import com.alriro.weather.forecast.live.wallpaper.models.LocationNetwork;
import com.google.gson.Gson;

import android.os.Looper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CurrentLocationFinderTest extends StubServerTest {
    /**
     * Holds the raw JSON body of the last success; only the first test parses it with Gson, as a
     * LocationNetwork.
     */
    private String place;
    private String failure;
    private final RequestListener listener = new RequestListener() {
        @Override
        public void onSuccess(RequestType requestType, String response, String tag) {
            place = response;
        }

        @Override
        public void onFailure(RequestType requestType, int errorCode, String message) {
            failure = message;
        }
    };

    @Test
    public void findsThePlaceOfThisMachineWithAFetchedKey() throws Exception {
        // No key is saved beforehand, so the finder has to obtain one itself; the last assertion
        // checks that it was stored through PreferenceHelper.
        new CurrentLocationFinder(listener).findLocation(RuntimeEnvironment.getApplication());
        waitUntil(() -> place != null);
        LocationNetwork location = new Gson().fromJson(place, LocationNetwork.class);
        assertEquals("London", location.getCity());
        assertEquals(51.5074, location.getLatitude(), 1e-6);
        assertFalse(PreferenceHelper.getApiKeyFindLocation(RuntimeEnvironment.getApplication()).isEmpty());
    }

    @Test
    public void aWrongKeyIsRefused() throws Exception {
        // With a key already saved, the finder uses it directly, and the server answers that key
        // with a failure instead of a place.
        PreferenceHelper.saveApiKeyFindLocation(RuntimeEnvironment.getApplication(), "not-the-key");
        new CurrentLocationFinder(listener).findLocation(RuntimeEnvironment.getApplication());
        waitUntil(() -> failure != null);
        assertEquals(null, place);
    }

    @Test
    public void aKeyFetchOrLookupUnansweredForTenSecondsEndsTheLocating() throws Exception {
        // Replies are held until the latch is counted down at the end, so neither the key fetch
        // nor the lookup can finish inside the simulated wait.
        CountDownLatch release = holdReplies("");
        CurrentLocationFinder finder = new CurrentLocationFinder(listener);
        finder.findLocation(RuntimeEnvironment.getApplication());
        assertTrue(finder.isLocating());
        // Idling 11 simulated seconds runs past the ten-second limit, so the failure must arrive
        // and isLocating must turn false without any reply.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertNotNull(failure);
        assertFalse(finder.isLocating());

        // Clearing failure lets the next assertion see only the new timeout; saving a key first
        // makes the held request the lookup itself rather than the key fetch.
        failure = null;
        PreferenceHelper.saveApiKeyFindLocation(RuntimeEnvironment.getApplication(), "a-key");
        finder.findLocation(RuntimeEnvironment.getApplication());
        assertTrue(finder.isLocating());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertNotNull(failure);
        assertFalse(finder.isLocating());
        release.countDown();
    }
}
