/*
 * Keeps a process-wide singleton, a Volley request queue built on first use, and a static
 * visibility flag that activities flip. onCreate stores the instance, installs MultiDex and
 * unregisters then re-registers the clock receiver through WidgetStateHelper. Other classes reach
 * the queue through getInstance().getRequestQueue() and add tagged requests so they can later be
 * cancelled by that tag.
 */
package com.alriro.weather.forecast.live.wallpaper.network;

import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.alriro.weather.forecast.live.wallpaper.widgets.WidgetStateHelper;

public class BaseApplication extends MultiDexApplication {

    /**
     * Process-wide flag, true at start and changed only by activityResumed and activityPaused.
     */
    private static boolean activityVisible = true;
    public static boolean isActivityVisible() {
        return activityVisible;
    }
    public static void activityResumed() {
        activityVisible = true;
    }
    public static void activityPaused() {
        activityVisible = false;
    }

    public static final String TAG = BaseApplication.class.getSimpleName();

    private RequestQueue requestQueue;
    private static BaseApplication instance;

    /**
     * Returns the instance stored by onCreate; synchronized so two callers can't both take the
     * null branch at once.
     */
    public static synchronized BaseApplication getInstance() {
        if (instance == null) {
            instance = new BaseApplication();
        }
        return instance;
    }

    /**
     * Built on first use from the application context and reused afterwards, so every request
     * added here shares one queue.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Tags let cancelAll(tag) drop every pending request carrying that tag; a null tag also falls
     * back to TAG, since TextUtils.isEmpty treats null as empty.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        MultiDex.install(this);

        try {
            // Unregistering first keeps a second registration from stacking on an existing one;
            // any exception here is only printed, so startup goes on.
            WidgetStateHelper.unregisterClockReceiver(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            WidgetStateHelper.registerClockReceiver(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Asks the VM for a garbage collection when the system reports low memory.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
