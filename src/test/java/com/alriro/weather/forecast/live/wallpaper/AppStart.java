package com.alriro.weather.forecast.live.wallpaper;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alriro.weather.forecast.live.wallpaper.database.ApplicationModules;
import com.alriro.weather.forecast.live.wallpaper.database.Preference;
import com.alriro.weather.forecast.live.wallpaper.database.PreferenceHelper;
import com.alriro.weather.forecast.live.wallpaper.models.location.Address;
import com.alriro.weather.forecast.live.wallpaper.models.weather.WeatherEntity;
import com.alriro.weather.forecast.live.wallpaper.network.AddressRequest;
import com.alriro.weather.forecast.live.wallpaper.network.UrlBuilder;
import com.alriro.weather.forecast.live.wallpaper.util.WeatherUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicReference;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): runs the app under Robolectric against the stand-in server,
 * as on a first run, then prints the texts on screen and writes target/start-screen.png.
 * With -Dplace=NAME that place is saved the way the app saves one; else the location
 * permission is granted and the location provider gives a fix at -Dlat and -Dlng.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends StubServerTest {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String place = System.getProperty("place", "");
        double fixLat = Double.parseDouble(System.getProperty("lat", "48.85"));
        if (!place.isEmpty()) {
            AtomicReference<String> reply = new AtomicReference<>();
            new AddressRequest().sendRequest(UrlBuilder.addressGeocodeUrl(place), "START", true,
                    (success, body) -> reply.set(String.valueOf(body)));
            waitUntil(() -> reply.get() != null);
            Address address = new Gson().fromJson(new Gson().fromJson(reply.get(), JsonObject.class)
                    .getAsJsonArray("results").get(0), Address.class);
            Preference.addAddress(app, address);
            new PreferenceHelper().saveBooleanSPR("KEY_CURRENT_LOCATION", false, app);
        } else {
            shadowOf(grantLocation()).setLastKnownLocation(LocationManager.GPS_PROVIDER,
                    fix(fixLat, Double.parseDouble(System.getProperty("lng", "2.35"))));
        }

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Done when the splash is gone and the first page shows the forecast of the place given
        // (the saved one, or the current location once it is the fix's place): its cached
        // temperature, in °C as on a first run, and its summary.
        waitUntil(() -> {
            Address placeShown = place.isEmpty() ? ApplicationModules.getCurrentAddress(app) : Preference.getAddressList(app).get(0);
            if (placeShown == null || placeShown.getGeometry() == null
                    || (place.isEmpty() && Math.abs(placeShown.getGeometry().getLocation().getLat() - fixLat) >= 1e-9)) {
                return false;
            }
            WeatherEntity weather = ApplicationModules.getInstance().getWeatherData(app, WeatherUtils.createAddressId(
                    placeShown.getGeometry().getLocation().getLat(), placeShown.getGeometry().getLocation().getLng()));
            return weather != null
                    && placeShown.getFormatted_address().equals(((TextView) activity.findViewById(R.id.tvTitle)).getText().toString())
                    && celsius(weather) == shown(activity)
                    && WeatherUtils.translateSummary(weather.getCurrently().getSummary(), app).equals(pageText(activity, R.id.tvSummary))
                    && activity.findViewById(R.id.rl_splash).getVisibility() != View.VISIBLE;
        });

        View screen = activity.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        printTexts(screen);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target", "start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
