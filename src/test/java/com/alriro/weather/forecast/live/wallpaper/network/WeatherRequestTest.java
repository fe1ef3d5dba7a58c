/*
 * Exercises WeatherRequest against the stub server and collects outcomes in two maps filled by one
 * listener. Successes are keyed by request type joined to the request tag, so each place or day
 * asked for gets its own entry; failures are keyed by type alone and keep the last error code. The
 * tests check per-place forecasts, time-machine replies per day, refusal of data that is still
 * fresh, a server path that fails, and a ten-second timeout after which late replies are dropped.
 */
package com.alriro.weather.forecast.live.wallpaper.network;

import com.alriro.weather.forecast.live.wallpaper.StubServerTest;
import com.alriro.weather.forecast.live.wallpaper.models.weather.WeatherEntity;
import com.alriro.weather.forecast.live.wallpaper.util.WeatherUtils;

import android.os.Looper;

import org.junit.Test;

import java.time.Duration;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WeatherRequestTest extends StubServerTest {
    /**
     * Key example: WEATHER_REQUEST with tag "21.0285,105.8542" gives the enum's string form
     * followed directly by that tag.
     */
    private final Map<String, String> replies = new HashMap<>();
    /**
     * Only one code per type is kept, so a second failure of the same type overwrites the first.
     */
    private final Map<RequestType, Integer> failures = new HashMap<>();
    private final RequestListener listener = new RequestListener() {
        @Override
        public void onSuccess(RequestType requestType, String response, String tag) {
            replies.put(requestType + tag, response);
        }

        @Override
        public void onFailure(RequestType requestType, int errorCode, String message) {
            failures.put(requestType, errorCode);
        }
    };

    /**
     * Tags the request with "lat,lng" so two places in one test land under different keys, and
     * passes 0 as the last-update time so the data always counts as stale and is fetched.
     */
    private WeatherEntity fetch(double lat, double lng) throws InterruptedException {
        WeatherRequest request = new WeatherRequest(listener);
        request.setRequestTag(lat + "," + lng);
        request.getWeatherData(lat, lng, 0);
        // The condition rebuilds the same key the listener writes, so it holds only once this
        // exact place has answered.
        waitUntil(() -> replies.containsKey(RequestType.WEATHER_REQUEST + (lat + "," + lng)));
        return WeatherUtils.parseWeather(replies.get(RequestType.WEATHER_REQUEST + (lat + "," + lng)));
    }

    @Test
    public void forecastsDifferByPlace() throws Exception {
        WeatherEntity hanoi = fetch(21.0285, 105.8542);
        WeatherEntity reykjavik = fetch(64.1466, -21.9426);
        // The Hanoi and Reykjavik replies carry offsets "7" and "-1"; equal values would mean the
        // coordinates did not reach the server.
        assertEquals("7", hanoi.getOffset());
        assertEquals("-1", reykjavik.getOffset());
        assertEquals(49, hanoi.getHourly().getData().size());
        assertEquals(8, hanoi.getDaily().getData().size());
        assertNotEquals(hanoi.getCurrently().getTemperature(), reykjavik.getCurrently().getTemperature(), 0.001);
    }

    @Test
    public void timeMachineAnswersForTheDayAsked() throws Exception {
        WeatherRequest request = new WeatherRequest(listener);
        // Times here are Unix seconds; 86400 seconds later is the following day.
        long day = 1500000000L, nextDay = day + 86400L;
        request.requestWeatherHourly(51.5074, -0.1278, day);
        // No tag is set, so the reply's key ends with the requested time, which is what tells the
        // two days apart.
        waitUntil(() -> replies.containsKey(RequestType.WEATHER_REQUEST_HOURLY + String.valueOf(day)));
        request.requestWeatherHourly(51.5074, -0.1278, nextDay);
        waitUntil(() -> replies.containsKey(RequestType.WEATHER_REQUEST_HOURLY + String.valueOf(nextDay)));
        WeatherEntity first = WeatherUtils.parseWeather(replies.get(RequestType.WEATHER_REQUEST_HOURLY + String.valueOf(day)));
        WeatherEntity second = WeatherUtils.parseWeather(replies.get(RequestType.WEATHER_REQUEST_HOURLY + String.valueOf(nextDay)));
        assertEquals(day, first.getCurrently().getTime());
        assertEquals(24, first.getHourly().getData().size());
        assertNotEquals(first.getHourly().getData().get(0).getTime(), second.getHourly().getData().get(0).getTime());
    }

    @Test
    public void freshDataIsNotFetchedAgain() {
        // Times in this test are milliseconds. Data ten minutes old is recent enough that
        // getWeatherData answers at once with code -101 and sends nothing.
        long tenMinutesAgo = System.currentTimeMillis() - 10 * 60 * 1000;
        new WeatherRequest(listener).getWeatherData(21.0285, 105.8542, tenMinutesAgo);
        assertEquals(Integer.valueOf(-101), failures.get(RequestType.WEATHER_REQUEST));
        failures.clear();
        long twentyMinutesAgo = System.currentTimeMillis() - 20 * 60 * 1000;
        // The thirty-minute variant also refuses data twenty minutes old, and reports it under
        // WEATHER_REQUEST rather than a type of its own.
        new WeatherRequest(listener).getWeatherDataThirtyMinutes(21.0285, 105.8542, twentyMinutesAgo);
        assertEquals(Integer.valueOf(-101), failures.get(RequestType.WEATHER_REQUEST));
        // Neither refusal produced a reply, so the map of successes stays empty.
        assertTrue(replies.isEmpty());
    }

    @Test
    public void aRequestTheServerRefusesFails() throws Exception {
        // The "weather.server" system property sends the request to a path under the stub server;
        // the test only needs some failure to come back for the type.
        System.setProperty("weather.server", server.url() + "/missing");
        new WeatherRequest(listener).getWeatherData(21.0285, 105.8542, 0);
        waitUntil(() -> failures.containsKey(RequestType.WEATHER_REQUEST));
        assertNotNull(failures.get(RequestType.WEATHER_REQUEST));
    }

    @Test
    public void requestsUnansweredForTenSecondsFailAndTheirLateRepliesAreDropped() throws Exception {
        // The latch holds back a minimal JSON body, and both requests are sent before any
        // simulated time passes.
        CountDownLatch release = holdReplies("{\"timezone\":\"UTC\",\"hourly\":{}}");
        WeatherRequest request = new WeatherRequest(listener);
        request.getWeatherData(21.0285, 105.8542, 0);
        request.requestWeatherHourly(21.0285, 105.8542, 1500000000L);
        // 11 simulated seconds pass the ten-second limit, so both the plain and the hourly request
        // fail with -101.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(Integer.valueOf(-101), failures.get(RequestType.WEATHER_REQUEST));
        assertEquals(Integer.valueOf(-101), failures.get(RequestType.WEATHER_REQUEST_HOURLY));
        // Releasing the held replies after the timeout and settling lets them arrive; the
        // assertion, with the map as its message, requires every late reply to be ignored.
        release.countDown();
        settle();
        assertTrue(replies.toString(), replies.isEmpty());
    }
}
