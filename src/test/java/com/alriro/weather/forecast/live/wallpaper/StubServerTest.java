package com.alriro.weather.forecast.live.wallpaper;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.WeatherServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that reach the servers: the stand-in runs on 127.0.0.1 and the app's
 * "weather.server" setting points at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StubServerTest {
    protected WeatherServer server;

    @Before
    public void startServer() throws Exception {
        server = new WeatherServer(0, Paths.get("stubs", "places.csv"));
        System.setProperty("weather.server", server.url());
    }

    @After
    public void stopServer() {
        System.clearProperty("weather.server");
        server.stop();
    }

    /**
     * Runs the main looper, its clock 100 ms a step, until the condition holds, for at most ten
     * seconds.
     */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
