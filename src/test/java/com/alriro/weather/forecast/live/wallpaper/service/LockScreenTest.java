/*
 * Turns the lock screen on from the navigation drawer, wakes the screen with ACTION_SCREEN_ON
 * broadcasts and finds the lock window among the views added to the shadow window manager.
 * lockOnScreenOn prepares each test: it records how many windows existed before, plants a cached
 * temperature that is easy to spot, and lays the window out at 1080 by 1920 so touches have sizes
 * to work with. The tests then close the window with the unlock bar, a swipe, the rate button and
 * the camera button, turn the feature off from its own settings dialog, and check that a ringing
 * call keeps it from appearing.
 */
package com.alriro.weather.forecast.live.wallpaper.service;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alriro.weather.forecast.live.wallpaper.MainActivity;
import com.alriro.weather.forecast.live.wallpaper.R;
import com.alriro.weather.forecast.live.wallpaper.StubServerTest;
import com.alriro.weather.forecast.live.wallpaper.database.PreferenceHelper;
import com.alriro.weather.forecast.live.wallpaper.fragments.NavigationDrawerFragment;
import com.alriro.weather.forecast.live.wallpaper.models.weather.WeatherEntity;
import com.alriro.weather.forecast.live.wallpaper.weather.UnlockBar;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LockScreenTest extends StubServerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set after the lock is enabled but before the screen comes on, so closing the lock must bring
     * the window count back to exactly this value.
     */
    private int windowsBefore;

    private List<View> windows() {
        // Every view added through the window manager is listed here, which is why the lock window
        // has to be picked out by its pager id.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** The lock screen's window, if it is shown. */
    private View lockWindow() {
        for (View window : windows()) {
            if (window.findViewById(R.id.viewpager_lock_screen) != null) {
                return window;
            }
        }
        return null;
    }

    /** Turns the lock screen on from the drawer, then the screen comes on. */
    private View lockOnScreenOn() throws Exception {
        MainActivity main = startWith(place("Hanoi, Vietnam", 21.0285, 105.8542));
        // Overlay drawing is allowed before the toggle is flipped, as the lock window is added
        // straight to the window manager.
        ShadowSettings.setCanDrawOverlays(true);
        ((CompoundButton) NavigationDrawerFragment.drawerView.findViewById(R.id.tg_lock_screen)).setChecked(true);
        assertTrue(new PreferenceHelper().getBooleanSPR("KEY_LOCK_SCREEN", main));
        // settle lets work started by the toggle finish before the window count is taken.
        settle();
        windowsBefore = windows().size();
        // The page's weather, as cached, reads 100 °C until the lock screen's own fetch replaces it.
        JsonObject cached = new Gson().toJsonTree(PreferenceHelper.getObjectSPR("KEY_ADD_DATABASE_WEATHER", WeatherEntity.class, app)).getAsJsonObject();
        // 212 °F is (212 − 32) × 5 / 9 = 100 °C, so a shown "100" means the planted cache value
        // and not a fresh one.
        cached.getAsJsonObject("currently").addProperty("temperature", 212);
        PreferenceHelper.saveObjectSPR(new Gson().fromJson(cached, WeatherEntity.class), "KEY_ADD_DATABASE_WEATHER", app);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        waitUntil(() -> lockWindow() != null);
        View lock = lockWindow();
        // Measuring and laying out gives the views real widths; without it the unlock bar's width
        // would be 0 and the drag would have no length.
        lock.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        lock.layout(0, 0, 1080, 1920);
        return lock;
    }

    /**
     * Reports which drawable resource the home screen's lock icon was created from, read from the
     * activity held by mainController.
     */
    private static int lockIcon() {
        return shadowOf(((ImageView) mainController.get().findViewById(R.id.iv_lock_home)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Sends one gesture along y = 10: DOWN at fromX, ten MOVE events 10 ms apart that each close a
     * tenth of the distance, and UP at toX 200 ms after the start. From 20 to 1000 the moves fall
     * at 118, 216 and so on up to 1000.
     */
    private static void drag(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        for (int step = 1; step <= 10; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * step / 10, 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, toX, 10, 0));
    }

    @Test
    public void theLockScreenShowsThePlaceAndTheUnlockBarClosesIt() throws Exception {
        View lock = lockOnScreenOn();
        ViewPager pages = lock.findViewById(R.id.viewpager_lock_screen);
        // The lock pager holds two pages.
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals("Hanoi, Vietnam", ((TextView) lock.findViewById(R.id.tv_address_lock)).getText().toString());
        // The temperature must be filled and differ from the planted "100", which shows the lock
        // screen fetched its own weather.
        waitUntil(() -> {
            String shown = ((TextView) lock.findViewById(R.id.tv_temperature_lock)).getText().toString();
            return !shown.isEmpty() && !shown.equals("100");
        });

        // Laid out again after the fetch changed the texts, so the bar's width read next matches
        // the current layout.
        lock.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        lock.layout(0, 0, 1080, 1920);
        UnlockBar bar = lock.findViewById(R.id.iv_unlock);
        // Dragging from 10 px to 10 px short of the right edge crosses the whole bar.
        drag(bar, 10, bar.getWidth() - 10);
        waitUntil(() -> lockWindow() == null);
        // Closing must remove the lock window and leave no other window behind.
        assertEquals(windowsBefore, windows().size());
    }

    @Test
    public void aSwipeClosesItAndItsSettingsTurnItOff() throws Exception {
        View lock = lockOnScreenOn();
        // A horizontal swipe from 20 to 1000 on the main view also closes the window.
        drag(lock.findViewById(R.id.view_main_lock_screen), 20, 1000);
        waitUntil(() -> lockWindow() == null);

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        waitUntil(() -> lockWindow() != null);
        // The settings dialog opened here is read back as the latest dialog shown.
        lockWindow().findViewById(R.id.iv_setting_lock).performClick();
        android.app.Dialog settings = ShadowDialog.getLatestDialog();
        ((CompoundButton) settings.findViewById(R.id.tg_notifi_screen_menu)).setChecked(true);
        // The daily-notification toggle stores its state as the string "true", not as a boolean.
        assertEquals("true", PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", app));
        ((CompoundButton) settings.findViewById(R.id.tg_lock_screen_menu)).setChecked(false);
        assertFalse(new PreferenceHelper().getBooleanSPR("KEY_LOCK_SCREEN", app));
        // Right after the toggle goes off the home icon is still ic_lock_home; ic_unlock_home is
        // expected only after Done closes the window.
        assertEquals(R.drawable.ic_lock_home, lockIcon());
        settings.findViewById(R.id.tvDoneLock).performClick();
        waitUntil(() -> lockWindow() == null);
        // The unlock broadcast reaches the app, which shows the lock screen off.
        waitUntil(() -> lockIcon() == R.drawable.ic_unlock_home);

        // Off, the screen coming on shows nothing.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // settle runs pending work, so a window shown late would still be caught by the assertion.
        settle();
        assertNull(lockWindow());
    }

    @Test
    public void rateLeavesItAndARingingCallKeepsItAway() throws Exception {
        View lock = lockOnScreenOn();
        lock.findViewById(R.id.iv_rate_details_lock).performClick();
        // The rate button starts the store listing view and the lock window closes.
        assertEquals("market://details?id=com.sampledev.weather.forecast.live.wallpaper", shadowOf(app).getNextStartedActivity().getDataString());
        waitUntil(() -> lockWindow() == null);

        // The camera button opens the app.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        waitUntil(() -> lockWindow() != null);
        // On the second lock window, the camera button starts MainActivity and the window closes.
        lockWindow().findViewById(R.id.iv_camera_lock).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        waitUntil(() -> lockWindow() == null);

        // Reading the call state needs READ_PHONE_STATE; with a call ringing, the screen-on
        // broadcast must add no lock window.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        settle();
        assertNull(lockWindow());
    }
}
