/*
 * Robolectric tests against the stub server for the main screen's back handling and launch
 * prompts. The first test opens the drawer and checks that back closes it. It then checks that the
 * first back from the content brings a dialog whose negative button finishes the app, and that on
 * a later start the exit dialog's checkbox is saved when yes is pressed. The second test starts
 * the app three times, then checks the pro prompt, its disable flag and the hidden banners.
 */
package com.alriro.weather.forecast.live.wallpaper;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alriro.weather.forecast.live.wallpaper.fragments.NavigationDrawerFragment;
import com.alriro.weather.forecast.live.wallpaper.weather.WeatherConstants;
import com.google.android.gms.ads.AdView;
import com.utility.SharedPreference;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BackAndPromptsTest extends StubServerTest {

    @Test
    public void backClosesTheDrawerThenAsksBeforeLeaving() throws Exception {
        MainActivity main = startWith(place("Hanoi, Vietnam", 21.0285, 105.8542));
        DrawerLayout drawer = NavigationDrawerFragment.drawerLayout;
        drawer.openDrawer(Gravity.START, false);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        main.onBackPressed();
        // The drawer closes with an animation, so each pass calls computeScroll to move it on
        // until it reports closed.
        waitUntil(() -> {
            drawer.computeScroll();
            return !drawer.isDrawerOpen(Gravity.START);
        });

        // The first time, the feedback prompt comes before leaving; either answer ends the app.
        main.onBackPressed();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitUntil(main::isFinishing);

        // Later, the exit dialog: its box is stored, and yes ends the app.
        MainActivity again = startWith();
        // Preferences last for the whole test, so this second start still has Hanoi and the
        // feedback prompt already answered.
        again.onBackPressed();
        android.support.v7.app.AlertDialog exit = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) exit.findViewById(R.id.cb_never_show_again)).setChecked(true);
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(again::isFinishing);
        // mainController holds the start made by startWith just above, and it is taken through
        // pause, stop and destroy before the stored flag is read.
        mainController.pause().stop().destroy();
        assertTrue(again.getSharedPreferences("com.alriro.weather.forecast.live.wallpaper.EXIT_APP_PREF", Context.MODE_PRIVATE)
                .getBoolean("EXIT_APP_SEL", false));
    }

    @Test
    public void theProPromptShowsOnTheThirdLaunchAndAdsStayHidden() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Only the first launch saves Hanoi, and later launches pass an empty array so no place is
        // added twice. After each start, the stored count must reach at least the launch number.
        for (int launch = 1; launch <= 3; launch++) {
            startWith(launch == 1 ? new com.alriro.weather.forecast.live.wallpaper.models.location.Address[]{
                    place("Hanoi, Vietnam", 21.0285, 105.8542)} : new com.alriro.weather.forecast.live.wallpaper.models.location.Address[0]);
            final int expected = launch;
            waitUntil(() -> SharedPreference.getInt(app, "GET_PRO_APP_VERSION", 0) >= expected);
        }
        // ShadowDialog gives the last dialog shown, which is cast to MaterialDialog here.
        MaterialDialog prompt = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // After the third launch the stored count is exactly 5, not 3.
        assertEquals(5, SharedPreference.getInt(app, "GET_PRO_APP_VERSION", 0));
        prompt.getActionButton(DialogAction.NEUTRAL).performClick();
        assertTrue(SharedPreference.getBoolean(app, "GET_PRO_APP_VERSION_DISABLE", false));

        // Each of the four shared banners must be GONE.
        for (AdView ad : new AdView[]{WeatherConstants.standardBanner, WeatherConstants.middleBanner,
                WeatherConstants.pageBanner, WeatherConstants.exitAppBanner}) {
            assertEquals(View.GONE, ad.getVisibility());
        }
    }
}
