/*
 * Checks that ShareHelper.rateApp starts a VIEW activity whose data is the app's store listing,
 * read back from the Robolectric application's record of started activities.
 */
package com.alriro.weather.forecast.live.wallpaper.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest {

    @Test
    public void rateAppOpensTheStoreListing() {
        Application app = RuntimeEnvironment.getApplication();
        // Called with the application rather than an activity, so the start is read back from the
        // application's shadow.
        ShareHelper.rateApp(app);
        Intent started = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://details?id=com.sampledev.weather.forecast.live.wallpaper", started.getDataString());
    }
}
