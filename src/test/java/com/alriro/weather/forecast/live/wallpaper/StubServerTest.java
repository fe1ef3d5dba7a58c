package com.alriro.weather.forecast.live.wallpaper;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.alriro.weather.forecast.live.wallpaper.database.Preference;
import com.alriro.weather.forecast.live.wallpaper.database.PreferenceHelper;
import com.alriro.weather.forecast.live.wallpaper.models.location.Address;
import com.alriro.weather.forecast.live.wallpaper.models.location.Geometry;
import com.alriro.weather.forecast.live.wallpaper.models.location.Location;
import com.alriro.weather.forecast.live.wallpaper.models.weather.WeatherEntity;
import com.alriro.weather.forecast.live.wallpaper.util.WeatherUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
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
    private static final Map<Class<?>, ServiceController<? extends Service>> SERVICES = new HashMap<>();
    private static int startId = 0;
    protected WeatherServer server;
    private HttpServer heldServer;
    /** The last app start of startWith. */
    protected static ActivityController<MainActivity> mainController;

    @Before
    public void startServer() throws Exception {
        server = new WeatherServer(0, Paths.get("stubs", "places.csv"));
        System.setProperty("weather.server", server.url());
    }

    @After
    public void stopServer() {
        SERVICES.clear();
        System.clearProperty("weather.server");
        server.stop();
        if (heldServer != null) {
            heldServer.stop(0);
        }
    }

    /** Points the app at a server that answers each request with this body only once released. */
    protected CountDownLatch holdReplies(String body) throws IOException {
        CountDownLatch release = new CountDownLatch(1);
        heldServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        heldServer.setExecutor(Executors.newCachedThreadPool());
        heldServer.createContext("/", exchange -> {
            try {
                release.await();
            } catch (InterruptedException ignored) {
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        heldServer.start();
        System.setProperty("weather.server", "http://127.0.0.1:" + heldServer.getAddress().getPort());
        return release;
    }

    /** The text of the view with this id on the page the pager shows, or "". */
    public static String pageText(MainActivity activity, int id) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            View page = fragment.getView();
            if (page != null && page.getParent() == activity.getPager()
                    && activity.getPager().indexOfChild(page) == activity.getPager().getCurrentItem()) {
                TextView text = page.findViewById(id);
                return text == null ? "" : text.getText().toString();
            }
        }
        return "";
    }

    /** The page's temperature (°C from 1 to 9 is shown with a leading zero). */
    protected static long shown(MainActivity activity) {
        String text = pageText(activity, R.id.tvTemperature);
        return text.isEmpty() ? Long.MIN_VALUE : Long.parseLong(text);
    }

    protected static long celsius(WeatherEntity weather) {
        return Math.round(WeatherUtils.toCelsius(weather.getCurrently().getTemperature()));
    }

    /** The location permission granted and the GPS provider on: the location manager. */
    protected static LocationManager grantLocation() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return manager;
    }

    /** A fix from the GPS provider. */
    protected static android.location.Location fix(double lat, double lng) {
        android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    /** A place as the geocode server gives it. */
    protected static Address place(String name, double lat, double lng) {
        Address address = new Address(name, false);
        address.setGeometry(new Geometry(new Location(lat, lng)));
        return address;
    }

    /** Saves the places, current location off, and starts the app until its first page shows. */
    protected static MainActivity startWith(Address... places) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        new PreferenceHelper().saveBooleanSPR("KEY_CURRENT_LOCATION", false, app);
        for (Address place : places) {
            Preference.addAddress(app, place);
        }
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = mainController.get();
        waitUntil(() -> !pageText(activity, R.id.tvTemperature).isEmpty()
                && activity.findViewById(R.id.rl_splash).getVisibility() != View.VISIBLE);
        return activity;
    }

    /**
     * Does what the system does with the services the app starts: creates each once, hands it
     * every start, and destroys it once it stops itself.
     */
    protected static void hostStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                ServiceController<? extends Service> service = SERVICES.get(cls);
                if (service == null) {
                    service = Robolectric.buildService(cls, intent).create();
                    SERVICES.put(cls, service);
                }
                service.withIntent(intent).startCommand(0, ++startId);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        for (Map.Entry<Class<?>, ServiceController<? extends Service>> service : new HashMap<>(SERVICES).entrySet()) {
            if (shadowOf(service.getValue().get()).isStoppedBySelf()) {
                service.getValue().destroy();
                SERVICES.remove(service.getKey());
            }
        }
    }

    /**
     * Runs the main looper, its clock 100 ms a step, and the started services, at least once and
     * until the condition holds, for at most ten seconds.
     */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            hostStartedServices();
            Thread.sleep(20);
        } while (!condition.getAsBoolean() && System.currentTimeMillis() < end);
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Runs the main looper and the started services for about a second. */
    protected static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() >= end);
    }
}
