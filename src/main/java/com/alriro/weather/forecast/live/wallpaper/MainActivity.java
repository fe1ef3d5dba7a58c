/*
 * Runs the home weather screen. It shows a splash phase with an optional launch ad, then a pager
 * of saved addresses whose list ends with an advertisement entry. It also hosts a navigation
 * drawer, banner and interstitial ads, and switches the lock screen and notification services.
 * onCreate registers five broadcast receivers, which onDestroy releases, starts location detection
 * and the splash timer, and the timer's end runs onSplashDone and then initLocationAndLock. IP
 * lookups, the location broadcast and returning activities each refill the shared addresses list,
 * pass it through ensureAdEntry, then rebuild or notify the pager. Back navigation pops fragments,
 * restores the home toolbar, or leads to the exit ad and dialog.
 */
package com.alriro.weather.forecast.live.wallpaper;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.alriro.weather.forecast.live.wallpaper.base.BaseActivity;
import com.alriro.weather.forecast.live.wallpaper.activities.MyLocationActivity;
import com.alriro.weather.forecast.live.wallpaper.activities.radar.RadarActivity;
import com.alriro.weather.forecast.live.wallpaper.adapters.LocationPagerAdapter;
import com.alriro.weather.forecast.live.wallpaper.custom.CustomViewPager;
import com.alriro.weather.forecast.live.wallpaper.database.ApplicationModules;
import com.alriro.weather.forecast.live.wallpaper.database.Preference;
import com.alriro.weather.forecast.live.wallpaper.database.PreferenceHelper;
import com.alriro.weather.forecast.live.wallpaper.fragments.DailyDetailFragment;
import com.alriro.weather.forecast.live.wallpaper.fragments.HomeFragment;
import com.alriro.weather.forecast.live.wallpaper.fragments.HourlyDetailFragment;
import com.alriro.weather.forecast.live.wallpaper.fragments.HourlyForecastFragment;
import com.alriro.weather.forecast.live.wallpaper.fragments.NavigationDrawerFragment;
import com.alriro.weather.forecast.live.wallpaper.lib.FeedbackSender;
import com.alriro.weather.forecast.live.wallpaper.models.LocationNetwork;
import com.alriro.weather.forecast.live.wallpaper.models.location.Address;
import com.alriro.weather.forecast.live.wallpaper.models.location.Geometry;
import com.alriro.weather.forecast.live.wallpaper.models.location.Location;
import com.alriro.weather.forecast.live.wallpaper.network.BaseApplication;
import com.alriro.weather.forecast.live.wallpaper.network.CurrentLocationFinder;
import com.alriro.weather.forecast.live.wallpaper.network.RequestType;
import com.alriro.weather.forecast.live.wallpaper.news.DailyNewsManager;
import com.alriro.weather.forecast.live.wallpaper.service.LocationService;
import com.alriro.weather.forecast.live.wallpaper.service.NotificationService;
import com.alriro.weather.forecast.live.wallpaper.service.ServiceLockScreen;
import com.alriro.weather.forecast.live.wallpaper.util.AdHelper;
import com.alriro.weather.forecast.live.wallpaper.util.DisplayUtils;
import com.alriro.weather.forecast.live.wallpaper.util.GeoPlaceStore;
import com.alriro.weather.forecast.live.wallpaper.util.PermissionHelper;
import com.alriro.weather.forecast.live.wallpaper.util.ShareHelper;
import com.alriro.weather.forecast.live.wallpaper.util.WeatherUtils;
import com.alriro.weather.forecast.live.wallpaper.weather.CirclePageIndicator;
import com.alriro.weather.forecast.live.wallpaper.weather.SafeClickListener;
import com.alriro.weather.forecast.live.wallpaper.weather.WeatherConstants;
import com.alriro.weather.forecast.live.wallpaper.weather.WeatherListener;
import com.alriro.weather.forecast.live.wallpaper.weather.customview.PageChangeListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Besides the permission, drawer and lock callbacks it implements, the class overrides the network
 * callbacks onSuccess, onFailure and onErrorResponse from BaseActivity, which is where IP location
 * answers are handled.
 */
public class MainActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback,
        NavigationDrawerFragment.NavigationDrawerCallbacks, WeatherListener {


    /**
     * Used by finishRunnable to poll for sent feedback; it is set to null once that polling
     * finishes the activity.
     */
    private Handler uiHandler = new Handler();
    /**
     * Sampled once in onCreate and not updated by the connectivity receiver, yet it still gates
     * the splash ad, the banner loading and the no-network dialog in reloadAddresses.
     */
    private boolean hasConnection = false;
    private PreferenceHelper prefs = new PreferenceHelper();

    /**
     * Static and assigned in initViews; updateAutoChangeButton and lockStateReceiver check it for
     * null before use.
     */
    public static NavigationDrawerFragment drawerFragment;
    /**
     * Refreshed from KEY_CURRENT_LOCATION each time reloadAddresses runs.
     */
    private boolean currentLocationEnabled;
    /**
     * Set by localeReceiver and read in onRestoreInstanceState to decide whether to restart the
     * activity.
     */
    public volatile boolean localeChanged = false;
    /**
     * Cleared in onDestroy so IP lookup answers that arrive afterwards are ignored by onSuccess
     * and onFailure.
     */
    public volatile boolean isAlive = true;
    /**
     * Mutated in place with clear and addAll rather than reassigned; this same instance is handed
     * to the pager adapter and the page change listener in setupPager.
     */
    private ArrayList<Address> addresses = new ArrayList<Address>();
    /**
     * Set to this in onCreate; getInstance falls back to constructing an object when it is still
     * null.
     */
    public static MainActivity instance;

    private CustomViewPager pager;
    private LinearLayout titleLayout, locationLayout, lockLayout;
    private ImageView locationButton, giftButton, lockButton;
    private ImageView homeImageView;
    private TextView lockTextView;
    private RelativeLayout optionLayout;
    private String currentTitle;

    private Toolbar toolbar;
    /**
     * bgResId holds the last resource passed to setHomeBackgroundRes or setHomeBackgroundImage; 0
     * means none yet, and setHomeBackground then uses bg1.
     */
    private int bgResId, retryCount = 0;
    public HomeFragment weatherFragment;
    public DailyDetailFragment dailyDetailFragment;
    public HourlyDetailFragment hourlyDetailFragment;
    public HourlyForecastFragment hourlyForecastFragment;


    private LocationPagerAdapter pagerAdapter;
    private ProgressDialog loadingDialog;
    private ConnectivityManager connectivityManager;
    private AlertDialog exitDialog, networkDialog;
    private TextView titleView;
    /**
     * autoSelectCurrent is set by the location button and makes the next location result move the
     * pager to position 1; openedFromWidget and widgetLocation come from the launching intent.
     */
    private boolean autoSelectCurrent = false, firstRunSettings = false, openedFromWidget;
    private CurrentLocationFinder ipLocationRequester;
    private String widgetLocation;
    /**
     * True from the end of onCreate until onStop.
     */
    public static boolean isStarted;
    /**
     * Receives lock state changes triggered by the lock button, the turn-off dialog and the
     * overlay permission result.
     */
    private WeatherListener lockListener;
    private ImageView autoChangeButton;
    private CirclePageIndicator pageIndicator;
    /**
     * interstitialAd is shown when returning to home from fragments; splashAd serves both the
     * launch ad and the exit ad.
     */
    private InterstitialAd interstitialAd, splashAd;
    private PageChangeListener pageChangeListener;
    /**
     * Hidden once the splash phase finishes, either directly in onSplashDone or after the launch
     * ad closes.
     */
    FrameLayout loadingContainer;
    /**
     * Created lazily by startTitleMarquee and used only to schedule marqueeRunnable.
     */
    Handler titleHandler;
    private boolean lockEnabled = false;
    private View splashView;
    private CountDownTimer splashTimer;
    /**
     * Base splash length in milliseconds; startSplashTimer adds 5000 ms unless
     * BuildFlags.flagAlpha is set.
     */
    private static int splashDelay = 2000;
    private int splashAdCount = 0;
    /**
     * Counts the times a loaded back interstitial could have been shown; showInterstitialIfReady
     * shows it on counts 0, 3, 6 and so on.
     */
    private int interstitialCount = 0;
    /**
     * Switches the title to a scrolling marquee; startTitleMarquee posts it 3 seconds after
     * showing an ellipsized title, and a repeat limit of -1 scrolls indefinitely.
     */
    Runnable marqueeRunnable = new Runnable() {

        @Override
        public void run() {

            titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            titleView.setMarqueeRepeatLimit(-1);
            titleView.setSingleLine(true);
            titleView.setFocusable(true);
        }
    };

    /**
     * Must be called before the lock button, the turn-off dialog or the overlay result fire, since
     * those call the listener directly.
     */
    public void setLockListener(WeatherListener listener) {
        lockListener = listener;
    }

    /**
     * Returns the activity registered in onCreate; when none has been registered yet it creates
     * one with new, which has not run onCreate, so its views are unset.
     */
    public static MainActivity getInstance() {
        if (instance == null) {
            instance = new MainActivity();
        }
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState means the fragment manager restores no saved
        // fragments, so the layout and pager always start fresh.
        super.onCreate(null);
        setContentView(R.layout.activity_home);
        // The lock screen flag is reset to false on every creation, so the applyLockScreenState
        // call later in onCreate finds it false and stops the lock service.
        prefs.saveBooleanSPR("KEY_LOCK_SCREEN", false, getActivityContext());

        splashView = findViewById(R.id.rl_splash);
        splashView.setVisibility(View.VISIBLE);
        // Loading overlay that stays visible under the splash until onSplashDone or the launch
        // ad's close hides it.
        loadingContainer = (FrameLayout) findViewById(R.id.progress_loading);

        // The result of this check decides here, and in the posted runnables below, whether any
        // ads are requested.
        hasConnection = WeatherUtils.isNetworkAvailable(this);
        // The splash ad is requested only when BuildFlags.adsEnabled is set and flagAlpha is not,
        // and only if a connection was seen at startup. Posting with zero delay runs it after
        // onCreate returns.
        if (BuildFlags.adsEnabled && !BuildFlags.flagAlpha) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (hasConnection) {
                        loadSplashAd();
                    }
                }
            }, 0);
        }

        // The timer runs while the splash ad loads; its end calls onSplashDone, which shows the ad
        // if ready and then runs initLocationAndLock.
        startSplashTimer();


        // On Lollipop and later the status bar is made transparent and drawn over, so the root
        // view is padded by the status bar height to keep content below it; failures are only
        // printed.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                final Window win = getWindow();
                win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                win.setStatusBarColor(Color.TRANSPARENT);
                LinearLayout root = (LinearLayout) findViewById(R.id.main_view);
                root.setPadding(0, DisplayUtils.getStatusBarHeight(this), 0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        UtilsLib.preventCrashError(this);


        // Performs IP-based lookups started by requestIpLocation; onSuccess and onFailure handle
        // answers of type CURRENT_LOCATION_IP.
        ipLocationRequester = new CurrentLocationFinder(this);
        // When true and GPS is off, the GPS settings dialog is shown once and the flag is cleared
        // both here and in stored preferences.
        firstRunSettings = prefs.getBooleanSPR("KEY_FIRT_SETTINGS", this);
        // The connectivity action is a sticky broadcast, so registering delivers the last value at
        // once; connectivityReceiver skips that initial delivery. Each of these five receivers is
        // unregistered in onDestroy.
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(localeReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
        registerReceiver(locationReceiver, new IntentFilter("com.droidteam.weather.location.service"));
        registerReceiver(lockStateReceiver, new IntentFilter("com.alriro.weather.forecast.live.wallpaper.unlock"));
        registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));

        // Location detection starts only when online. With permission, it shows the GPS dialog on
        // first run if GPS is off, and otherwise starts tracking. Without permission it asks, and
        // the answer arrives in onRequestPermissionsResult.
        if (hasConnection) {
            if (RuntimePermissions.checkAccessLocationPermission(getActivityContext())) {
                if (!isGpsEnabled() && firstRunSettings) {
                    firstRunSettings = false;
                    prefs.saveBooleanSPR("KEY_FIRT_SETTINGS", false, getActivityContext());
                    showGpsSettingsDialog();
                } else {
                    startLocationTracking();
                }
            } else {
                RuntimePermissions.requestLocationPermission(getActivityContext());
            }
        }
        applyLockScreenState();
        // Set after the receivers are registered but before initViews, so callers of getInstance
        // get this activity from here on.
        instance = this;
        // Kept for checkNetworkOrOpenSettings, which reads the active network from it.
        connectivityManager = (ConnectivityManager) this
                .getSystemService(Activity.CONNECTIVITY_SERVICE);

        // Must run before the posted loadAds below, because loadGiftAd uses giftButton, which is
        // found in initViews.
        initViews();
        clearOldWeatherData();


        // Posting with zero delay runs ad loading after onCreate returns, when all views are
        // bound; the later loaders still re-check the connection themselves.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (hasConnection) {
                    loadAds();
                }
            }
        }, 0);

        // Read by other code to know whether the home screen is between creation and stop.
        isStarted = true;

    }

    /**
     * Increment the launch counter and, on the 3rd and every 5th launch, show the pro version prompt
     * after a short delay.
     */
    private void scheduleVersionPrompt() {
        // The prompt is delayed by 500 ms and skipped entirely once GET_PRO_APP_VERSION_DISABLE is
        // stored.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!SharedPreference.getBoolean(getActivityContext(), "GET_PRO_APP_VERSION_DISABLE", false)) {

                    int count = SharedPreference.getInt(getActivityContext(), "GET_PRO_APP_VERSION", 0) + 1;
                    SharedPreference.setInt(getActivityContext(), "GET_PRO_APP_VERSION", count);

                    if (count > 0) {
                        // Worked example: launches 1 and 2 store 1 and 2; launch 3 stores 3,
                        // resets the counter to 5 and shows the prompt; the next launch reads 6,
                        // and the prompt returns at 10, 15, 20 and so on.
                        if (count == 3 || count % 5 == 0) {
                            if (count == 3) {
                                SharedPreference.setInt(getActivityContext(), "GET_PRO_APP_VERSION", 5);
                            }
                            showProVersionDialog();
                        }
                    }
                }
            }
        }, 500);


    }

    /**
     * OK disables future prompts and opens the pro app, No thanks only disables them, and Later
     * leaves the counter so the prompt comes back; any exception while building or showing is
     * printed and ignored.
     */
    public void showProVersionDialog() {

        try {
            new MaterialDialog.Builder(this)
                    .content(R.string.lbl_get_pro_version_title)
                    .negativeText(getString(R.string.lbl_later))
                    .positiveText(getString(R.string.lbl_ok))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            SharedPreference.setBoolean(getActivityContext(), "GET_PRO_APP_VERSION_DISABLE", true);
                            ShareHelper.openProApp(getActivityContext());
                        }
                    })
                    .neutralText(getString(R.string.lbl_no_thanks))
                    .onNeutral(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            SharedPreference.setBoolean(getActivityContext(), "GET_PRO_APP_VERSION_DISABLE", true);
                        }
                    })
                    .build()
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When GPS is on but the location mode is not high accuracy, it warns with a dialog but still
     * enqueues the location service; the return value is true in every case.
     */
    public boolean startLocationTracking() {

        if (!isLocationModeEnabled() && isGpsEnabled()) {
            showLowAccuracyDialog();
        }
        LocationService.enqueue(this, new Intent(this, LocationService.class));
        return true;
    }

    /**
     * Clear older data of hourly weather
     */
    private void clearOldWeatherData() {
        // Posted so the stored hourly data is pruned after onCreate finishes rather than during
        // it.
        new Handler().postDelayed(() -> ApplicationModules.getInstance().clearOldDataOfHourlyWeather(getActivityContext()), 0);
    }

    /**
     * Check if location mode is set to high accuracy
     *
     * @return enabled
     */
    public boolean isLocationModeEnabled() {
        // On KitKat and later only high-accuracy mode counts; if the setting cannot be read, mode
        // stays off and false is returned. Before KitKat any non-empty allowed-providers string
        // counts as enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int mode = Settings.Secure.LOCATION_MODE_OFF;
            try {
                mode = Settings.Secure.getInt(getActivityContext().getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            return mode != Settings.Secure.LOCATION_MODE_OFF && mode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
        } else {

            String locationProviders = Settings.Secure.getString(getActivityContext().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    /**
     * Show an dialog to change location mode to high accuracy
     */
    private void showLowAccuracyDialog() {

        try {

            // Not cancelable, so the user must choose. Cancel drops the pending auto-selection and
            // closes the loading dialog. Settings opens location settings with request code 116,
            // which onActivityResult handles by restarting tracking or falling back to IP.
            new MaterialDialog.Builder(getActivityContext())
                    .content(R.string.lbl_alert_gps_low_accuracy_mode)
                    .cancelable(false)
                    .negativeText(R.string.button_cancel)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            autoSelectCurrent = false;
                            dismissLoadingDialog();
                        }
                    })
                    .positiveText(R.string.settings)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(intent, 116);
                        }
                    })
                    .build().show();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Time of the last page refresh made on resume; 0 means the activity has not resumed yet.
     */
    private long lastResumeTime = 0;

    @Override
    protected void onResume() {
        super.onResume();

        if (lastResumeTime == 0) {
            lastResumeTime = System.currentTimeMillis();
        }

        // Read before BaseApplication.activityResumed at the end of this method, so it still holds
        // the state left by the last onPause.
        if (!BaseApplication.isActivityVisible()) {
            // Set by connectivityReceiver when the network changed while the screen was hidden;
            // refreshLocation clears it only once a connection exists.
            if (needsRefresh){
                refreshLocation();
            }

            // Example: resuming 90 s after the stored time refreshes the current page and resets
            // the time, while resuming after 30 s refreshes nothing.
            if(System.currentTimeMillis()- lastResumeTime > 60000 && pagerAdapter != null) {
                lastResumeTime = System.currentTimeMillis();
                pagerAdapter.refreshFragment(pager.getCurrentItem());
            }
        }



        BaseApplication.activityResumed();
    }


    @Override
    protected void onPause() {
        super.onPause();
        BaseApplication.activityPaused();
    }

    @Override
    protected void onStop() {

        // Hides the overlay whenever the screen stops being visible.
        WeatherUtils.setOverlayVisible(this, false);

        isStarted = false;

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Cleared first so IP lookup callbacks arriving during teardown are ignored. The splash
        // timer is cancelled so onSplashDone cannot run on a destroyed activity.
        isAlive = false;
        if (splashTimer != null) {
            splashTimer.cancel();
        }
        // These five calls match the registrations in onCreate; unregistering a receiver that was
        // never registered throws IllegalArgumentException.
        unregisterReceiver(locationReceiver);
        unregisterReceiver(localeReceiver);
        unregisterReceiver(connectivityReceiver);
        unregisterReceiver(lockStateReceiver);
        unregisterReceiver(timeTickReceiver);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // Reschedules the notification alarm on every start; exceptions are printed and
            // ignored.
            scheduleNotification();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only when the ongoing notification preference is on. It sets an RTC_WAKEUP alarm
     * starting now and repeating every 30 * 60 * 1000 = 1,800,000 ms (30 minutes). It also starts
     * the service immediately.
     */
    public void scheduleNotification() {
        // AlarmManager
        if (prefs.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this)) {
            Intent intent = new Intent(this, NotificationService.class);
            AlarmManager manager = (AlarmManager) getSystemService(Activity.ALARM_SERVICE);
            PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            manager.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis(),
                    30 * 60 * 1000, pendingIntent);

            // start
            startService(new Intent(this, NotificationService.class));
        }

    }


    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        // Restart the home screen after a locale change
        if (localeChanged) {

            // Runs only after localeReceiver has seen a locale change. The clear flags start a
            // fresh task so resources reload in the new language. super is not called, so saved
            // view state is never restored here.
            Intent i = new Intent(this, MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
        }
    }

    /**
     * The top, gift and middle loaders do not check the flags themselves, so this method's check
     * is what guards them.
     */
    private void loadAds() {
        if (BuildFlags.adsEnabled && UtilsLib.isNetworkConnect(getActivityContext())) {
            loadTopBanner();
            loadGiftAd();
            loadBottomAd();
            loadMiddleBanner();
            loadInterstitialAd();
            loadBottomBanner();
        }
    }

    private void loadBottomBanner() {
        if (BuildFlags.adsEnabled && UtilsLib.isNetworkConnect(getActivityContext())) {
            // Stored in WeatherConstants so fragments can place it; the listener shows it on load
            // and hides it on failure.
            WeatherConstants.pageBanner = AdHelper.createPageBanner(getActivityContext(), new AdListener() {
                @Override
                public void onAdFailedToLoad(int arg0) {
                    super.onAdFailedToLoad(arg0);
                    if (WeatherConstants.pageBanner != null) {
                        WeatherConstants.pageBanner.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (WeatherConstants.pageBanner != null) {
                        WeatherConstants.pageBanner.setVisibility(View.VISIBLE);
                    }
                }

            });
        }
    }

    private void loadTopBanner() {
        WeatherConstants.standardBanner = AdHelper.createStandardBanner(getActivityContext(), new AdListener() {
            @Override
            public void onAdFailedToLoad(int arg0) {
                super.onAdFailedToLoad(arg0);
                // Hidden when no ad arrives, so the slot takes no space.
                WeatherConstants.standardBanner.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                WeatherConstants.standardBanner.setVisibility(View.VISIBLE);
            }

        });
    }

    private void loadMiddleBanner() {
        WeatherConstants.middleBanner = AdHelper.createStandardBanner(getActivityContext(), new AdListener() {
            @Override
            public void onAdFailedToLoad(int arg0) {
                super.onAdFailedToLoad(arg0);
                WeatherConstants.middleBanner.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                WeatherConstants.middleBanner.setVisibility(View.VISIBLE);

                // Once the middle banner is ready, the daily and home fragments are asked to
                // refresh so they can place it.
                if (dailyDetailFragment != null) {
                    dailyDetailFragment.refreshAdsIfOnline();
                }
                if (weatherFragment != null) {
                    weatherFragment.refreshAdsIfOnline();
                }
            }

        });
    }

    private void loadGiftAd() {
        // The gift button stays hidden until an ad is loaded; after each close it is hidden again
        // and a new ad is requested for the next tap.
        giftButton.setVisibility(View.GONE);
        WeatherConstants.giftInterstitial = AdHelper.createGiftInterstitial(getActivityContext());
        WeatherConstants.giftInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                giftButton.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                giftButton.setVisibility(View.GONE);
                WeatherConstants.giftInterstitial.loadAd(AdHelper.adRequest);
            }

            @Override
            public void onAdFailedToLoad(int error) {
                giftButton.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Shown only through showInterstitialIfReady; after each close a new ad is requested so the
     * next back-to-home can show one.
     */
    private void loadInterstitialAd() {
        if (BuildFlags.adsEnabled && UtilsLib.isNetworkConnect(getActivityContext())) {
            interstitialAd = new InterstitialAd(MainActivity.this);
            interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));

            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdClosed() {
                    try {
                        interstitialAd.loadAd(AdHelper.adRequest);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onAdFailedToLoad(int error) {

                }
            });

            interstitialAd.loadAd(AdHelper.adRequest);
        }


    }



    /**
     * Handle network connectivity status changes
     */
    private boolean needsRefresh = false;
    /**
     * Connectivity changes while hidden are only recorded in needsRefresh for onResume. While
     * visible, a restored connection reloads the current location or the pager, and a lost one
     * closes the loading dialog and shows a toast.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Skips the sticky value delivered at registration so only real changes act.
            if (isInitialStickyBroadcast()) {
                return;
            }

            boolean internetConnected = false;
            try {
                internetConnected = WeatherUtils.isNetworkAvailable(MainActivity.this);
            } catch (Exception e) {
            }

            try {
                // Hidden screen: defer the work; onResume calls refreshLocation when needsRefresh
                // is set.
                if (!BaseApplication.isActivityVisible()) {
                    needsRefresh = true;
                    return;
                }

                if (internetConnected) {
                    needsRefresh = false;
                    if (networkDialog != null && networkDialog.isShowing()) {
                        networkDialog.dismiss();
                    }

                    boolean currentLocationEnabled = prefs.getBooleanSPR("KEY_CURRENT_LOCATION",
                            MainActivity.this);

                    // No stored current address while current location is on means it must be
                    // found by IP; otherwise the pager is rebuilt from a copy of the stored list.
                    if (ApplicationModules.getCurrentAddress(getActivityContext()) == null
                            && currentLocationEnabled) {
                        requestIpLocation(true);

                    } else {
                        ArrayList<Address> addressList = new ArrayList<Address>(ApplicationModules.getAddressList(getActivityContext()));
                        updateAddresses(addressList);
                    }

                } else {
                    dismissLoadingDialog();
                    Toast.makeText(getActivityContext(), getActivityContext().getString(R.string.network_not_found),
                            Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
            }

        }
    };

    /**
     * Check whether GPS is enabled.
     *
     * @return enabled
     */

    public boolean isGpsEnabled() {
        // Reads only the GPS provider, so network-based location alone reports false.
        LocationManager locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);
        boolean enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        DebugLog.loge("Location enable:  " + enabled);
        return enabled;
    }

    /**
     * Show a dialog to change GPS settings
     */
    private void showGpsSettingsDialog() {
        // Not cancelable. Settings opens location settings with request code 116. Cancel runs an
        // IP lookup when the user asked for the current location via the button, and otherwise
        // still enqueues the location service.
        AlertDialog.Builder gpsInfoDialog = new AlertDialog.Builder(this);
        gpsInfoDialog.setTitle(R.string.title_gps_settings);
        gpsInfoDialog.setMessage(R.string.msg_gps_settings);
        gpsInfoDialog.setPositiveButton(R.string.button_settings, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, 116);
            }
        });
        gpsInfoDialog.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (autoSelectCurrent) {
                    requestIpLocation(true);
                } else {
                    LocationService.enqueue(MainActivity.this, new Intent(MainActivity.this,
                            LocationService.class));
                }

                dialog.dismiss();
            }
        });
        gpsInfoDialog.setCancelable(false);
        gpsInfoDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Code 1004 handles location permission and 1010 phone state permission; other codes are
        // ignored.
        switch (requestCode) {
            case 1004: {

                // An empty grantResults array, as for an interrupted request, is treated as a
                // denial.
                boolean permissionGranted = (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED);
                if (permissionGranted) {
                    if (!isGpsEnabled()) {
                        showGpsSettingsDialog();
                        prefs.saveBooleanSPR("KEY_FIRT_SETTINGS", false, getActivityContext());
                    } else {
                        startLocationTracking();
                    }

                } else {
                    // Permission denied: fall back to the IP based location
                    autoSelectCurrent = false;
                    // Denied permission falls back to an IP lookup with the loading dialog shown.
                    requestIpLocation(true);

                }
                break;
            }

            case 1010: {

                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    UtilsLib.showToast(this, getString(R.string.lbl_alert_phone_state_permission_denied));
                }
            }

        }
    }

    /**
     * Check whether network is connected or open network setting
     *
     * @return true if no connection active
     */
    public boolean checkNetworkOrOpenSettings() {
        // Opens Wi-Fi settings with request code 115 and returns true when there is no connected
        // active network. onActivityResult re-checks the connection when that screen closes.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 115);
            return true;
        }
        return false;
    }

    /***
     * Start or stop lock screen service based on saved settings
     */
    private void applyLockScreenState() {

        // The stored flag decides; onCreate writes false first, so only later calls can start the
        // service.
        boolean enabled = prefs.getBooleanSPR("KEY_LOCK_SCREEN", this);
        if (enabled) {
            startLockScreenService();
        } else {
            stopLockScreenService();
        }
    }

    /**
     * Start lock screen service and check permission
     */
    private void startLockScreenService() {
        // The service is started before the phone permission check, and the permission request
        // does not block it.
        startService(new Intent(this, ServiceLockScreen.class));
        if (!PermissionHelper.getInstance().hasPhonePermission(getActivityContext())) {
            PermissionHelper.getInstance().requestPhonePermission(getActivityContext());
        }
    }

    /**
     * Stop lock screen service
     */
    private void stopLockScreenService() {
        stopService(new Intent(this, ServiceLockScreen.class));
    }


    /**
     * Get view pager
     *
     * @return pager
     */
    /** The home screen's shared ad slot. */
    public View getAdContainer() {
        // Looked up on each call rather than cached.
        return findViewById(R.id.ll_ads_home);
    }

    public ViewPager getPager() {
        return pager;
    }

    /**
     * Show loading dialog
     *
     * @param message Loading message
     */
    private void showProgress(String message) {
        // Any previous dialog is closed first, so at most one loading dialog exists. It cannot be
        // cancelled by the user, so it closes only through dismissLoadingDialog.
        try {
            dismissLoadingDialog();
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage(message);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fills addresses from the stored list and appends the ad entry. With the startup connection
     * and current location on, a missing current address or one without geometry triggers an IP
     * lookup. With no startup connection the network dialog is shown.
     */
    private void reloadAddresses() {

        List<Address> addressList = ApplicationModules.getAddressList(getActivityContext());
        addresses.clear();
        addresses.addAll(addressList);
        ensureAdEntry(addresses);

        currentLocationEnabled = prefs.getBooleanSPR("KEY_CURRENT_LOCATION", this);

        if (hasConnection && currentLocationEnabled) {
            Address address = ApplicationModules.getCurrentAddress(getActivityContext());
            if (address == null || address.getGeometry() == null) {
                requestIpLocation(true);
            }
        } else if (!hasConnection) {
            showNoNetworkDialog();
        }
    }

    /**
     * request location by IP
     *
     * @param isShowLoading show loading dialog
     */
    private void requestIpLocation(boolean isShowLoading) {

        // Ignores calls while a lookup is running, and does nothing offline, so no loading dialog
        // is left open.
        if (ipLocationRequester.isLocating()) {
            return;
        }

        if (WeatherUtils.isNetworkAvailable(this)) {
            DebugLog.loge("requestLocationIP");
            if (isShowLoading) {
                showProgress(getString(R.string.alert_detecting_data));
            }
            ipLocationRequester.findLocation(getActivityContext());

        }
    }

    /**
     * show network connection setting dialog
     */
    private void showNoNetworkDialog() {
        // Kept in networkDialog so connectivityReceiver, refreshLocation and onActivityResult can
        // close it once the connection returns.
        AlertDialog.Builder networkInfoDialog = new AlertDialog.Builder(this);
        networkInfoDialog.setTitle(R.string.network_not_found);
        networkInfoDialog.setMessage(R.string.msg_network_setttings);
        networkInfoDialog.setPositiveButton(R.string.button_settings, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                checkNetworkOrOpenSettings();
                dialog.dismiss();
            }
        });
        networkInfoDialog.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        networkInfoDialog.setCancelable(false);
        networkDialog = networkInfoDialog.create();
        networkDialog.show();
    }


    /**
     * Update pager content with new location list
     */
    private void setupPager() {

        try {

            // A new adapter is made on each call. Up to 4 pages on each side of the current one
            // stay alive. The indicator radius is 5 dp in pixels, e.g. 15 px at density 3.
            pagerAdapter = new LocationPagerAdapter(getSupportFragmentManager(), addresses);
            pager.setAdapter(pagerAdapter);
            pager.setOffscreenPageLimit(4);
            pageIndicator.setViewPager(pager);
            pageIndicator.setRadius(5 * getResources().getDisplayMetrics().density);

            pageChangeListener = new PageChangeListener(pager, pagerAdapter, addresses);
            pageIndicator.setOnPageChangeListener(pageChangeListener);

            // With two or more entries, ad entry included, the pager starts at position 1;
            // exceptions during setup are silently dropped.
            if(addresses != null &&  addresses.size() >=2) {
                pager.setCurrentItem(1);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Change active page of pager based on location name
     *
     * @param location Selected address
     */
    private void selectAddressByName(String location) {

        // Pager positions run one ahead of list indexes: a case-insensitive match at index 0
        // selects page 1. The first match wins, and a null or unmatched name leaves the page
        // unchanged.
        try {
            if(pager == null ) {
                return;
            }

            for (int i = 0; i < addresses.size(); i++) {

                if (addresses.get(i).getFormatted_address().equalsIgnoreCase(location)) {
                    pager.setCurrentItem(i + 1);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Update address list
     *
     * @param addressList List of address
     */
    public void updateAddresses(ArrayList<Address> addressList) {

        // Called before the null check; for a null argument it works on its own new list, so
        // nothing here changes.
        ensureAdEntry(addressList);
        if (addressList != null) {
            addresses.clear();
            addresses.addAll(addressList);
            setupPager();
            if (openedFromWidget) {
                selectAddressByName(widgetLocation);
            }
        }

    }

    /**
     * Initialize views
     */
    private void initViews() {
        boolean enabled = prefs.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        // Widget extras are read once here; the location button later clears openedFromWidget so a
        // detected location is not overridden by the widget's choice.
        widgetLocation = getIntent().getStringExtra("KEY_LOCATION_WIDGET");
        openedFromWidget = getIntent().getBooleanExtra("KEY_HAS_WIDGET", false);

        pager = (CustomViewPager) findViewById(R.id.pager);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.indicatorHome);

        // Posted so the address load and pager setup run after the rest of initViews has bound the
        // views they use.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                reloadAddresses();
                setupPager();
                if (openedFromWidget) {
                    selectAddressByName(widgetLocation);
                }
            }
        }, 0);

        locationLayout = (LinearLayout) findViewById(R.id.llLocation);
        final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        final View drawerView = findViewById(R.id.navigation_drawer);
        optionLayout = (RelativeLayout) findViewById(R.id.rl_option_home);
        titleLayout = (LinearLayout) findViewById(R.id.llTitleToolbar);
        homeImageView = (ImageView) findViewById(R.id.ivHome);
        locationButton = (ImageView) findViewById(R.id.ivLocation);
        giftButton = (ImageView) findViewById(R.id.iv_gift_home);
        lockButton = (ImageView) findViewById(R.id.iv_lock_home);
        lockLayout = (LinearLayout) findViewById(R.id.ll_lock_home);
        lockTextView = (TextView) findViewById(R.id.tv_lock_home);
        lockTextView.setSelected(true);
        lockTextView.setHorizontalFadingEdgeEnabled(false);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        autoChangeButton = (ImageView) findViewById(R.id.auto_change_bg);
        // Sets the icon from the stored flag before any pager exists, so only the icon and the
        // drawer toggle change now.
        updateAutoChangeButton();

        autoChangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The auto-change flag defaults to true when never stored; the click flips it and
                // refreshes the icon.
                boolean isAutoChangeOn = prefs.getBooleanSPR("key_auto_change_bg", MainActivity.this, true);
                if (isAutoChangeOn) {
                    disableAutoChangeBackground();
                } else {
                    prefs.saveBooleanSPR("key_auto_change_bg", true, MainActivity.this);
                    updateAutoChangeButton();
                }
            }
        });
        assert (toolbar != null);
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        titleView = (TextView) toolbar.findViewById(R.id.tvTitle);
        // The title shows the advertisement label until setTitleText replaces it.
        titleView.setText(getString(R.string.txt_advertisement));
        titleView.setSelected(true);
        giftButton.setVisibility(View.GONE);

        /*
         * Set up the drawer.
         */
        drawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer);
        drawerFragment.setListener(this);
        // The drawer takes 80% of the screen width
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The drawer takes 80% of the width, e.g. 1080 px wide gives 1080 * 8 / 10 = 864 px.
        int navBarWidth = metrics.widthPixels * 8 / 10;
        assert (drawerView != null);
        drawerView.getLayoutParams().width = navBarWidth;
        if (enabled) {
            locationButton.setVisibility(View.VISIBLE);
        } else {
            locationButton.setVisibility(View.GONE);

        }
        // Set up before setSupportActionBar so the drawer is wired to the same toolbar that
        // becomes the action bar.
        drawerFragment.setUp(
                R.id.navigation_drawer,
                drawerLayout, toolbar);

        // Set up the ActionBar.

        setSupportActionBar(toolbar);

        assert (getSupportActionBar() != null);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);


        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {

                // Pager clicks are off while the drawer is open and back on when it closes.
                pager.setClickable(false);

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                pager.setClickable(true);
            }

        });
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                toggleDrawer();

            }
        });

        titleLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {

                // Ignores taps while the drawer is open.
                if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START)) {
                    return;
                }

                // Opens the location list with request code 110 and locks the drawer closed;
                // offline, it shows the network dialog instead.
                if (WeatherUtils.isNetworkAvailable(MainActivity.this)) {
                    Intent intent = new Intent(MainActivity.this, MyLocationActivity.class);
                    startActivityForResult(intent, 110);
                    overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
                    //lock drawer
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

                } else {
                    showNoNetworkDialog();
                }

            }
        });

        assert (locationLayout != null);
        locationButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears the widget selection and marks the next location result to jump to page
                // 1. Online with permission and GPS on, it tracks with a loading dialog; with GPS
                // off it shows the GPS dialog; without permission it requests it.
                openedFromWidget = false;
                autoSelectCurrent = true;
                if (WeatherUtils.isNetworkAvailable(MainActivity.this)) {
                    if (RuntimePermissions.checkAccessLocationPermission(getActivityContext())) {
                        if (isGpsEnabled()) {
                            showProgress(getString(R.string.alert_detecting_data));
                            startLocationTracking();
                        } else {
                            showGpsSettingsDialog();
                        }

                    } else {
                        RuntimePermissions.requestLocationPermission(getActivityContext());
                    }

                } else {
                    showNoNetworkDialog();
                }

            }
        });

        giftButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Online, it shows the gift ad or reloads it; offline, it opens Wi-Fi settings.
                if (WeatherUtils.isNetworkAvailable (getActivityContext())) {
                    showGiftInterstitial();
                } else {
                    checkNetworkOrOpenSettings();
                }
            }
        });
        //hide lock button
        lockLayout.setVisibility(View.GONE);
        // The layout is hidden but keeps its handler. Turning the lock on needs overlay permission
        // and otherwise opens overlay settings; turning it off asks for confirmation.
        lockLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                lockEnabled = prefs.getBooleanSPR("KEY_LOCK_SCREEN", getActivityContext());

                WeatherConstants.lockSettingPending = false;
                if (!lockEnabled) {
                    if (WeatherUtils.hasOverlayPermission(MainActivity.this)) {
                        prefs.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivityContext());
                        lockButton.setImageResource(R.drawable.ic_lock_home);
                        //update lock screen settings
                        lockListener.onLockStateChanged(true, "LOCK_HOME");
                        Toast.makeText(getActivityContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
                        startLockScreenService();

                    } else {
                        WeatherUtils.openOverlaySettings(MainActivity.this);
                    }
                } else {
                    showLockOffDialog();
                }

            }
        });
    }

    public TextView getLockTextView() {
        return lockTextView;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Handles up navigation like the back button before the default handling.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Not cancelable, so the user must pick. Turn off clears the flag, switches the icon, notifies
     * lockListener and stops the service; Keep changes nothing.
     */
    private void showLockOffDialog() {
        AlertDialog.Builder offLockDialog = new AlertDialog.Builder(this);
        offLockDialog.setMessage(R.string.txt_off_lock_screen);

        offLockDialog.setPositiveButton(getString(R.string.txt_turn_off), new
                DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        prefs.saveBooleanSPR("KEY_LOCK_SCREEN", false, getActivityContext());

                        lockButton.setImageResource(R.drawable.ic_unlock_home);
                        lockListener.onLockStateChanged(false, "LOCK_HOME");
                        stopLockScreenService();
                    }
                });


        offLockDialog.setNegativeButton(getString(R.string.txt_keep),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        //do nothing
                    }
                });
        offLockDialog.setCancelable(false);
        offLockDialog.show();
    }

    /**
     * Passes the flag straight through, unlike setLocationClickableState, which inverts it.
     */
    public void setLocationClickable(boolean clickable) {

        locationLayout.setClickable(clickable);
        titleLayout.setClickable(clickable);
    }

    /**
     * Set navigation icon
     */
    public void setNavigationIcon(Drawable resIcon) {

        toolbar.setNavigationIcon(resIcon);
    }

    /**
     * Update title text
     *
     * @param title
     */
    public void setTitleText(String title) {
        // currentTitle is kept so handleBack and toggleDrawer can restore it when returning from
        // fragments.
        titleView.setText(title);
        startTitleMarquee();
        currentTitle = title;
    }

    /**
     * Enable marquee effect for title
     */
    public void startTitleMarquee() {
        // The title is ellipsized at first, and marqueeRunnable switches it to a marquee after 3
        // s. Removing pending callbacks means rapid title changes restart the 3 s wait.
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setSingleLine(true);
        titleView.setFocusable(true);
        if (titleHandler == null) {
            titleHandler = new Handler();
        }
        titleHandler.removeCallbacks(marqueeRunnable);
        if (titleHandler != null)
            titleHandler.postDelayed(marqueeRunnable, 3000);
    }

    /**
     * Set background resource for home image background
     *
     * @param resource
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setHomeBackgroundRes(int resource) {

        // bgResId is recorded even when auto-change is off. When on, the background is applied and
        // the location button, pager and option layout are hidden, and handleBack or toggleDrawer
        // shows the pager and option layout again. When off, a plain blue background is applied
        // instead.
        bgResId = resource;

        if (prefs.getBooleanSPR("key_auto_change_bg", this, true)) {
            homeImageView.setBackgroundResource(resource);

            locationButton.setVisibility(View.GONE);
            pager.setVisibility(View.GONE);
            optionLayout.setVisibility(View.GONE);
        } else {
            WeatherUtils.applyBackgroundColor(this, R.color.blue_background_2, homeImageView);
        }


    }

    /**
     * Check search background state
     *
     * @param isSearching
     */
    public void setHomeBackground(boolean isSearching) {

        // Outside search it restores the last recorded background, or bg1 when none was recorded.
        if (!isSearching) {
            if (bgResId != 0) {
                homeImageView.setBackgroundResource(bgResId);
            } else {
                homeImageView.setBackgroundResource(R.drawable.bg1);
            }

        } else {
            homeImageView.setBackgroundResource(R.drawable.bg_search_location);
        }
    }

    /**
     * set home background image
     *
     * @param resource
     */
    public void setHomeBackgroundImage(int resource) {
        // if auto change is enabled
        if (prefs.getBooleanSPR("key_auto_change_bg", this, true)) {
            // Sets the image content rather than the background, and records bgResId only when
            // auto-change is on.
            bgResId = resource;
            homeImageView.setImageResource(resource);
        } else {
            WeatherUtils.applyBackgroundColor(this, R.color.blue_background_2, homeImageView);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Each request code is checked independently and super is called last;
        // KEY_CURRENT_LOCATION is read once for all branches.
        boolean enabled = prefs.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        // Return from Wi-Fi settings (115): online, it closes the network dialog and resumes
        // location work; offline, it shows the dialog again.
        if (requestCode == 115) {
            Address currentAddress = ApplicationModules.getCurrentAddress(this);
            if (WeatherUtils.isNetworkAvailable(this)) {
                if (networkDialog != null && networkDialog.isShowing()) {
                    networkDialog.dismiss();
                }

                // The GPS dialog appears here only while the first-run flag is still set, which
                // onCreate may already have cleared.
                if ((RuntimePermissions.checkAccessLocationPermission(getActivityContext()) && enabled) && (!isGpsEnabled() && firstRunSettings)) {
                    showGpsSettingsDialog();
                }

                // With no usable current address, it tracks by GPS when location is ready and
                // permitted, else falls back to IP; otherwise it only refreshes the current page.
                if ((currentAddress == null || currentAddress.getGeometry() == null) && enabled) {
                    if (WeatherUtils.isLocationServiceReady(getActivityContext()) && RuntimePermissions.checkAccessLocationPermission(getActivityContext())) {
                        startLocationTracking();
                    } else {
                        requestIpLocation(true);
                    }

                } else {
                    if (pagerAdapter != null) {
                        pagerAdapter.updateFragmentData(pager.getCurrentItem());
                    }
                }
            } else {
                showNoNetworkDialog();
            }

        }

        // Location list result (110): a changed list reloads addresses, rebuilds the pager and
        // updates widgets, then any returned address name is selected.
        if (resultCode == Activity.RESULT_OK && requestCode == 110) {

            if (data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
                reloadCurrentAddress();
                setupPager();
                WeatherUtils.updateWidgets(this);
            }
            if (data.hasExtra("KEY_FORMATTED_ADDRESS")) {
                String formatted_address = data.getStringExtra("KEY_FORMATTED_ADDRESS");
                selectAddressByName(formatted_address);
            }
        }

        // Return from location settings (116): the result code is not checked, since GPS state is
        // read again directly.
        if (requestCode == 116) {

            if (isGpsEnabled()) {
                showProgress(getString(R.string.alert_detecting_data));
                startLocationTracking();
            } else {
                requestIpLocation(true);
            }
        }

        // Without overlay permission the lock stays off; with it the lock is enabled exactly as
        // the lock button does.
        if (requestCode == WeatherUtils.REQUEST_OVERLAY_LOCK_SCREEN) {

            if (!WeatherUtils.hasOverlayPermission(this)) {

                lockListener.onLockStateChanged(false, "LOCK_HOME");
            } else {
                prefs.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivityContext());

                lockButton.setImageResource(R.drawable.ic_lock_home);
                //update notification
                lockListener.onLockStateChanged(true, "LOCK_HOME");
                Toast.makeText(getActivityContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
                startLockScreenService();

            }

        }

        // Radar result (888): only a result carrying ADDRESS_NAME changes the pager.
        if (resultCode == Activity.RESULT_OK && requestCode == 888) {

            if (data.getExtras() != null && data.getExtras().containsKey("ADDRESS_NAME")) {
                if (data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
                    reloadCurrentAddress();
                    setupPager();
                    WeatherUtils.updateWidgets(this);
                }
                String location = data.getExtras().getString("ADDRESS_NAME");
                selectAddressByName(location);
            }
        }

        // When returning with request code 1002 and overlay permission granted, the overlay hint
        // is shown.
        if (requestCode == 1002
                && WeatherUtils.hasOverlayPermission(MainActivity.this)) {
            WeatherUtils.showOverlayHint(this);
        }


        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Refills addresses like reloadAddresses, but asks for an IP lookup only when the first entry
     * is the current address without geometry. It also syncs the location button; callers rebuild
     * the pager themselves.
     */
    private void reloadCurrentAddress() {
        List<Address> addressList = ApplicationModules.getAddressList(getActivityContext());
        addresses.clear();
        addresses.addAll(addressList);
        ensureAdEntry(addresses);
        if (!addresses.isEmpty() && addresses.get(0).isCurrentAddress
                && addresses.get(0).getGeometry() == null) {
            requestIpLocation(true);
        }

        if (prefs.getBooleanSPR("KEY_CURRENT_LOCATION", getActivityContext())) {
            locationButton.setVisibility(View.VISIBLE);
        } else {
            locationButton.setVisibility(View.GONE);
        }
    }

    /**
     * Dismiss loading dialog
     */
    public void dismissLoadingDialog() {
        // The reference is cleared, so repeated calls and the next showProgress are harmless;
        // exceptions are printed.
        try {
            if (loadingDialog != null) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                loadingDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * load saved addresses
     */
    private void loadSavedAddresses() {
        // Fallback after a failed IP lookup: reads the list from Preference storage, keeps the
        // current list when that is null, appends the ad entry and rebuilds the pager.
        try {
            dismissLoadingDialog();
            ArrayList<Address> storedAddressList = Preference.getAddressList(this);
            if (storedAddressList != null) {
                addresses.clear();
                addresses.addAll(storedAddressList);
            }

            ensureAdEntry(addresses);

            setupPager();
        } catch (Exception e) {

        }

    }

    /**
     * Handle any error request to server
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        // Any request error closes the loading dialog so the screen is not left blocked.
        super.onErrorResponse(error);
        dismissLoadingDialog();

    }

    @Override
    public void onFailure(RequestType type, int statusCode, String response) {
        super.onFailure(type, statusCode, response);

        // A failed IP lookup changes the pager only when no stored current address with geometry
        // exists; the response text is then shown as a toast.
        if (type.equals(RequestType.CURRENT_LOCATION_IP) && isAlive) {
            dismissLoadingDialog();

            Type addressType = new TypeToken<Address>() {
            }.getType();

            Address currentAddress = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS",
                    addressType, getActivityContext());
            if (currentAddress == null || currentAddress.getGeometry() == null) {
                loadSavedAddresses();
                UtilsLib.showToast(this, response);
            }
        }
    }

    @Override
    public void onSuccess(RequestType type, String response, String tag) {
        super.onSuccess(type, response, tag);
        try {
            // Only IP lookup answers received while the activity is alive are handled; any
            // exception in this block is silently dropped.
            if (type.equals(RequestType.CURRENT_LOCATION_IP) && isAlive) {

                // only handle responses that carry a country code
                if (response.contains("country_code")) {
                    locationButton.setVisibility(View.VISIBLE);
                    // If parsing returns null, the calls in the inner try throw, and the catch
                    // saves the address with the current-location label when it has no name.
                    LocationNetwork location = parseLocationJson(response);
                    Address currentAddress = ApplicationModules.getCurrentAddress(getActivityContext());
                    if (currentAddress == null) {
                        currentAddress = new Address();
                    }
                    try {
                        // The name joins city and country with a comma and no space, e.g. city
                        // Lyon and country France give Lyon,France.
                        currentAddress.setFormatted_address(location.getCity() + "," + location.getCountry());
                        currentAddress.setGeometry(new Geometry(new Location(location.getLatitude(),
                                location.getLongitude())));

                        PreferenceHelper.saveObjectSPR(currentAddress, "KEY_OBJECT_ADDRESS", getActivityContext());
                    } catch (Exception e) {
                        if (currentAddress.getFormatted_address() == null || currentAddress.getFormatted_address().isEmpty()) {
                            currentAddress.setFormatted_address(getString(R.string.txt_current_location));
                        }
                        PreferenceHelper.saveObjectSPR(currentAddress, "KEY_OBJECT_ADDRESS", getActivityContext());
                    }

                    //change state of current location
                    PreferenceHelper.saveKeyWeatherDataCurAllChange(getActivityContext(), ApplicationModules.IS_NEED_UPDATE_CURRENT);

                    // The list is reloaded from storage after the address is saved, so it includes
                    // the updated current address.
                    List<Address> addressList = ApplicationModules.getAddressList(getActivityContext());
                    addresses.clear();
                    addresses.addAll(addressList);
                    ensureAdEntry(addresses);

                    dismissLoadingDialog();
                    // The first result builds the pager; later results only notify the existing
                    // adapter.
                    if (pagerAdapter == null) {
                        setupPager();
                    } else {
                        pagerAdapter.notifyDataSetChanged();
                    }

                    //auto change to current location
                    if (pager != null && addresses.size() >= 2 && autoSelectCurrent) {
                        // Cleared before moving so later results do not pull the pager back to
                        // page 1.
                        autoSelectCurrent = false;
                        pager.setCurrentItem(1);
                    }

                    //force update current location fragment
                    if (pager.getCurrentItem() == 1) {
                        pagerAdapter.updateFragmentData(1);
                    }

                    // A widget launch still wins and selects the widget's address after the
                    // update.
                    if (openedFromWidget) {
                        selectAddressByName(widgetLocation);
                    }

                    // Saves the country from the parsed location.
                    GeoPlaceStore.saveCountry(this, location.getCountry());
                }

            }
        } catch (Exception e) {

        }

    }

    /**
     * Parse json string
     *
     * @param response
     * @return location
     */
    private LocationNetwork parseLocationJson(String response) {

        // Parses the string to a JsonObject, then maps it to LocationNetwork through a TypeToken;
        // malformed JSON returns null instead of throwing.
        LocationNetwork locationNetwork;

        try {
            Gson gson = new Gson();
            JsonObject jsonObject = gson.fromJson(response, JsonObject.class);
            locationNetwork = gson.fromJson(jsonObject, new TypeToken<LocationNetwork>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return locationNetwork;
    }

    /**
     * Open a fragment, optionally adding it to the back stack
     *
     * @param fragment new fragment to show
     */
    public void showFragment(Fragment fragment, boolean addToStack) {

        // Replaces the content of fragment_container; with addToStack the entry can be popped by
        // handleBack or toggleDrawer. A commit after the state is saved throws
        // IllegalStateException, which is swallowed here, so the fragment is then not shown.
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, fragment);
            if (addToStack) {
                transaction.addToBackStack(null);
            }
            transaction.commit();
        } catch (Exception e) {
        }

    }

    /**
     * Shows an interstitial ad on appropriate occasion (every 3rd back to home).
     */
    private void showInterstitialIfReady() {
        // The counter advances only while an ad is loaded. Counts 0, 3, 6 show the ad and 1, 2, 4,
        // 5 do not; once shown, interstitialShown stops the exit ad.
        boolean flavorAllowsAd = BuildFlags.adsEnabled;
        if (flavorAllowsAd && interstitialAd != null && interstitialAd.isLoaded()) {
            if (interstitialCount == 0 || interstitialCount % 3 == 0) {
                interstitialAd.show();
                interstitialShown = true;
            }
            interstitialCount++;
        }
    }

    @Override
    public synchronized void onBackPressed() {
        handleBack();
    }

    /**
     * popBackStack is asynchronous, so the count read afterwards still includes the popped entry.
     * Example: with one entry the count is still 1, which is 1 or less, so the home toolbar,
     * title, menu icon and drawer are restored; with two entries nothing more is restored.
     */
    public void handleBack() {
        try {
            // Count backstack entries
            int count = getSupportFragmentManager().getBackStackEntryCount();

            if (count > 0) {
                getSupportFragmentManager().popBackStack();
                //show pager and option layout
                pager.setVisibility(View.VISIBLE);
                optionLayout.setVisibility(View.VISIBLE);
                showInterstitialIfReady();
                WeatherUtils.setOverlayVisible(this, false);
                if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    setHomeBackground(false);
                    setTitleText(currentTitle);
                    setNavigationIcon(getResources().getDrawable(R.drawable.ic_menu));
                    restoreHomeToolbar();
                    optionLayout.setVisibility(View.VISIBLE);
                    // Passing false makes the location and title layouts clickable, since
                    // setLocationClickableState inverts its argument.
                    setLocationClickableState(false);
                }

            } else {
                // With no fragments it closes an open drawer first. Otherwise, if the feedback
                // popup appears, the activity waits for it; if not, the exit ad or dialog is shown
                // unless Never show again was saved, in which case it finishes at once.
                if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START)) {
                    NavigationDrawerFragment.drawerLayout.closeDrawer(NavigationDrawerFragment.drawerView);
                } else {
                    boolean showFeedback = FeedbackSender.showFeedback(this, 1,
                            WeatherConstants.feedbackId,
                            getString(R.string.app_name) + " bggraph" + getString(R.string.version_code));

                    // Feedback popup shown: finish once the feedback has been handled
                    if (showFeedback) {
                        startExitTimer();
                    } else {
                        // EXIT_APP_SEL is written by the checkbox in showExitDialog.
                        SharedPreferences sPref = getSharedPreferences("com.alriro.weather.forecast.live.wallpaper.EXIT_APP_PREF", Context.MODE_PRIVATE);
                        if (!sPref.getBoolean("EXIT_APP_SEL", false)) {
                            showExitAdOrDialog();
                        } else {
                            finish();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Polls every 100 ms until FeedbackSender reports the feedback sent, then resets that flag,
     * stops polling and finishes; it keeps polling as long as the flag stays false.
     */
    Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {


            if (FeedbackSender.isFeedbackSent()) {
                FeedbackSender.setFeedbackSent(false);
                uiHandler.removeCallbacks(finishRunnable);
                finishRunnable = null;
                uiHandler = null;
                finish();
            } else {
                uiHandler.postDelayed(this, 100);
            }
        }
    };

    /**
     * Starts the polling done by finishRunnable.
     */
    private void startExitTimer() {
        uiHandler.postDelayed(finishRunnable, 100);
    }

    /**
     * Enable home UI
     */
    private void restoreHomeToolbar() {

        // Re-enables the title and shows or hides the location button according to the
        // current-location preference.
        titleLayout.setEnabled(true);

        if (prefs.getBooleanSPR("KEY_CURRENT_LOCATION", this)) {
            locationButton.setEnabled(true);
            locationButton.setVisibility(View.VISIBLE);

        } else {
            locationButton.setVisibility(View.GONE);

        }
    }

    /**
     * The exit banner is stored in WeatherConstants for showExitDialog and shown or hidden by its
     * load result.
     */
    private void loadBottomAd() {
        if (BuildFlags.adsEnabled && UtilsLib.isNetworkConnect(getActivityContext())) {
            WeatherConstants.exitAppBanner = AdHelper.createExitAppBanner(getActivityContext(), new AdListener() {
                @Override
                public void onAdFailedToLoad(int arg0) {
                    super.onAdFailedToLoad(arg0);
                    if (WeatherConstants.exitAppBanner != null) {
                        WeatherConstants.exitAppBanner.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (WeatherConstants.exitAppBanner != null) {
                        WeatherConstants.exitAppBanner.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

    }

    /**
     * Places the exit banner in the dialog. The checkbox saves Never show again on every toggle.
     * Yes dismisses and finishes after 150 ms, and No only cancels the dialog.
     */
    private void showExitDialog() {
        AlertDialog.Builder exitBuilder = new AlertDialog.Builder(this);
        exitBuilder.setTitle(R.string.msg_exit_app);
        LayoutInflater inflater = this.getLayoutInflater();
        View exitView = inflater.inflate(R.layout.dialog_exit_app_2, null);
        LinearLayout adsContainer = (LinearLayout) exitView.findViewById(R.id.ll_ads_container_exit);
        AdHelper.showAdInContainer(adsContainer, WeatherConstants.exitAppBanner);
        CheckBox checkBox_ShowExitDialog = (CheckBox) exitView.findViewById(R.id
                .cb_never_show_again);
        checkBox_ShowExitDialog.setOnCheckedChangeListener(new CompoundButton
                .OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences sPref = getSharedPreferences("com.alriro.weather.forecast.live.wallpaper.EXIT_APP_PREF", Context.MODE_PRIVATE);
                SharedPreferences.Editor ed = sPref.edit();
                ed.putBoolean("EXIT_APP_SEL", isChecked);
                ed.apply();
            }
        });
        exitBuilder.setView(exitView);

        exitBuilder.setPositiveButton(R.string.btn_yes,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitDialog.dismiss();
                        finishDelayed();
                    }
                });

        exitBuilder.setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.cancel();
            }
        });

        exitDialog = exitBuilder.create();
        exitDialog.show();
    }

    /**
     * A loaded gift ad is shown; otherwise a reload starts and nothing is shown for this tap.
     */
    public void showGiftInterstitial() {
        if (BuildFlags.adsEnabled && UtilsLib.isNetworkConnect(getActivityContext())) {
            if (WeatherConstants.giftInterstitial != null
                    && WeatherConstants.giftInterstitial.isLoaded()) {
                WeatherConstants.giftInterstitial.show();
            } else {
                loadGiftAd();
            }
        }
    }

    /**
     * Finishes 150 ms after the exit dialog is dismissed.
     */
    private void finishDelayed() {
        // Finish the activity after a short delay
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 150);

    }

    /**
     * Go back one fragment if any, else change drawer state to opened or closed
     */
    public void toggleDrawer() {

        // As in handleBack, the count after popBackStack still includes the popped entry. A count
        // above 1 means a fragment remains, so the back icon is shown; otherwise the home state is
        // restored. With no fragments, the drawer opens or closes.
        try {
            int count = getSupportFragmentManager().getBackStackEntryCount();
            if (count > 0) {
                getSupportFragmentManager().popBackStack();
                //show pager and option layout
                pager.setVisibility(View.VISIBLE);
                optionLayout.setVisibility(View.VISIBLE);
                // With bgResId still 0 this clears the background, and the home branch below then
                // sets bg1.
                homeImageView.setBackgroundResource(bgResId);
                WeatherUtils.setOverlayVisible(this, false);
                if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    setNavigationIcon(getResources().getDrawable(R.drawable.ic_back));
                } else {
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    setHomeBackground(false);

                    setNavigationIcon(getResources().getDrawable(R.drawable.ic_menu));
                    restoreHomeToolbar();
                    setTitleText(currentTitle);
                    setLocationClickableState(false);
                    optionLayout.setVisibility(View.VISIBLE);
                }


            } else {
                if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START)) {
                    NavigationDrawerFragment.drawerLayout.closeDrawer(NavigationDrawerFragment.drawerView);
                } else {
                    NavigationDrawerFragment.drawerLayout.openDrawer(NavigationDrawerFragment.drawerView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    @Override
    public void onDrawerItemSelected(int position) {


        // Item 0 opens the location list like the title tap does (request code 110, drawer locked
        // closed); item 1 jumps to pager position 1.
        switch (position) {

            case 0:
                if (WeatherUtils.isNetworkAvailable(this)) {
                    startActivityForResult(new Intent(this, MyLocationActivity.class),
                            110);
                    overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
                    //lock drawer
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

                } else {
                    showNoNetworkDialog();
                }
                break;
            case 1:
                pager.setCurrentItem(1);
                break;

        }
    }

    /**
     * Opens the location list without checking the network, unlike the drawer item and the title
     * tap.
     */
    public void openMyLocation() {
        startActivityForResult(new Intent(this, MyLocationActivity.class),
                110);
        overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
        //lock drawer
        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * The argument is inverted: true makes both layouts unclickable, false makes them clickable.
     */
    public void setLocationClickableState(boolean clickable) {

        if (clickable) {
            locationLayout.setClickable(false);
            titleLayout.setClickable(false);

        } else {
            locationLayout.setClickable(true);
            titleLayout.setClickable(true);
        }
    }

    /**
     * Move ad entry to the end of list
     *
     * @param addressList
     */

    private void ensureAdEntry(ArrayList<Address> addressList) {
        // Moves the first ad entry to the end, or appends a new one when there is none. Examples:
        // [A, Ad, B] becomes [A, B, Ad]; [A, B] becomes [A, B, new Ad]; an empty list becomes [new
        // Ad]. For null input it works on a local new list, so the caller's list is untouched.
        try {
            if (addressList == null) {
                addressList = new ArrayList<>();
            }
            Address adAddress = null;
            for (int i = 0; i < addressList.size(); i++) {
                Address address = addressList.get(i);
                if (address.isAdView()) {
                    addressList.remove(i);
                    adAddress = address;
                    break;
                }
            }
            if (adAddress != null) {
                addressList.add(adAddress);
            } else {
                adAddress = new Address(getString(R.string.txt_advertisement), true);
                addressList.add(adAddress);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }

    }

    @Override
    public void onLockStateChanged(boolean locked, String type) {

        // Only the lock icon changes; the preference and service are handled by the callers.
        if (locked) {
            lockButton.setImageResource(R.drawable.ic_lock_home);
        } else {
            lockButton.setImageResource(R.drawable.ic_unlock_home);
        }
    }

    /**
     * Runs only once a pager adapter exists, and maps the pager position to a list index through
     * the adapter. An empty list is reloaded first. An address without coordinates gets (0, 0)
     * written into its geometry. The result returns with request code 888.
     */
    public void openRadar() {
        if (pagerAdapter != null) {
            try {
                int index = pagerAdapter.getRealPosition(pager.getCurrentItem());
                String address = "";
                if (addresses != null && addresses.size() == 0){
                    List<Address> addressList = ApplicationModules.getAddressList(getActivityContext());
                    addresses.clear();
                    addresses.addAll(addressList);
                    ensureAdEntry(addresses);
                }


                Address itemAddress = addresses.get(index);
                if(itemAddress == null || itemAddress.getGeometry() == null || itemAddress.getGeometry().getLocation() == null) {
                    if(itemAddress == null) {
                        itemAddress = new Address();
                    }
                    Location location = new Location(0,0 );
                    itemAddress.setGeometry(new Geometry(location));
                }
                try {
                    address = addresses.get(index).getFormatted_address();

                    // the last page (ad) falls back to the first address
                    if (index == addresses.size() - 1 || itemAddress.isAdView() && addresses.size() >= 2) {
                        index = 0;
                        itemAddress = addresses.get(index);
                        address = addresses.get(index).getFormatted_address();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                Intent intent = new Intent(getActivityContext(), RadarActivity.class);
                intent.putExtra("ADDRESS_NAME", address);
                intent.putExtra("ADDRESS_LAT", itemAddress.getGeometry().getLocation().getLat());
                intent.putExtra("ADDRESS_LNG", itemAddress.getGeometry().getLocation().getLng());

                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(intent, 888);

            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }

    /**
     * Repeats the online branch of connectivityReceiver for changes seen while hidden.
     * needsRefresh is cleared only when online, so the next resume tries again.
     */
    private void refreshLocation() {

        boolean internetConnected = false;
        try {
            internetConnected = WeatherUtils.isNetworkAvailable(MainActivity.this);
        } catch (Exception e) {
        }

        if (internetConnected) {


            if (networkDialog != null && networkDialog.isShowing()) {
                networkDialog.dismiss();
            }

            boolean currentLocationEnabled = prefs.getBooleanSPR("KEY_CURRENT_LOCATION",
                    MainActivity.this);

            if (ApplicationModules.getCurrentAddress(getActivityContext()) == null
                    && currentLocationEnabled) {
                requestIpLocation(true);

            } else {
                ArrayList<Address> addressList = new ArrayList<Address>(ApplicationModules.getAddressList(getActivityContext()));
                updateAddresses(addressList);
            }
            needsRefresh = false;
        } else {
            dismissLoadingDialog();
        }
    }

    /**
     * update the current state of auto-change background button
     */
    public void updateAutoChangeButton() {
        // When auto-change is on, the icon is set and the HomeFragment on the current page updates
        // its background icon. When off, the other icon and a plain blue background are applied.
        // The drawer toggle is refreshed either way.
        if (autoChangeButton != null) {
            //get the current saved settings
            boolean isAutoChangeOn = prefs.getBooleanSPR("key_auto_change_bg",
                    MainActivity.this, true);
            if (isAutoChangeOn) {
                autoChangeButton.setImageResource(R.drawable.ic_auto_change_bg);

                //update drawable for home fragment
                if (pagerAdapter != null && pagerAdapter.getItem(pager.getCurrentItem()) instanceof HomeFragment) {
                    try {
                        ((HomeFragment) pagerAdapter.getItem(pager.getCurrentItem())).updateBackgroundIcon();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else {
                autoChangeButton.setImageResource(R.drawable.ic_auto_change_bg_on);
                WeatherUtils.applyBackgroundColor(MainActivity.this, R.color.blue_background_2, homeImageView);
            }

        }
        if(drawerFragment != null){
            drawerFragment.refreshBackgroundToggle();
        }
    }

    /**
     * disable auto change background
     */

    private void disableAutoChangeBackground() {
        //update saved settings
        prefs.saveBooleanSPR("key_auto_change_bg", false, this);
        // Runs with the flag now false, so the icon switches and the blue background is applied.
        updateAutoChangeButton();
    }

    public int getBgResId() {
        return bgResId;
    }

    /**
     * splashAd is set to null when loading fails, which the splash timer treats as nothing to wait
     * for. Opening it on the exit path shows the exit dialog beneath it. Closing it on the splash
     * path hides the loading overlay and runs initLocationAndLock.
     */
    private void loadSplashAd() {

        if (BuildFlags.adsEnabled && UtilsLib.isNetworkConnect(getActivityContext())) {
            splashAd = AdHelper.createOpenAppInterstitial(getActivityContext(), new AdListener() {
                @Override
                public void onAdFailedToLoad(int arg0) {
                    super.onAdFailedToLoad(arg0);
                    splashAd = null;
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    if (exitAdPending) {
                        exitAdPending = false;
                        showExitDialog();
                    }
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();

                    if (splashAdPending) {
                        splashAdPending = false;
                        loadingContainer.setVisibility(View.GONE);
                        initLocationAndLock();
                    }
                }
            });
        }
    }

    /**
     * With an allowed and loaded splash ad, initLocationAndLock waits until the ad closes;
     * otherwise it runs now and the loading overlay is hidden. The splash view is hidden in both
     * cases.
     */
    private void onSplashDone() {
        if (!splashAdBlocked && splashAd != null && splashAd.isLoaded()) {
            splashAdPending = true;
            splashAd.show();
        } else {
            initLocationAndLock();

            loadingContainer.setVisibility(View.GONE);
        }
        splashView.setVisibility(View.GONE);
    }

    /**
     * Ticks every 100 ms for up to 2000 + 5000 = 7000 ms, or 2000 ms with flagAlpha. While the ad
     * loads or the app is hidden, the splash view hides after 2000 ms but the wait continues. With
     * no ad object, or a loaded ad while visible, the next tick cancels and proceeds. Example: an
     * ad loaded at 3.4 s is shown at about 3.5 s.
     */
    private void startSplashTimer() {
        splashView.setVisibility(View.VISIBLE);
        //wait app for 5 more sec to load
        final long totalDelay = splashDelay + (BuildFlags.flagAlpha ? 0 : 5000);

        splashTimer = new CountDownTimer(totalDelay, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // keep waiting while the ad is still loading; hide the splash after the base delay
                if (splashAd != null && (!splashAd.isLoaded() || !BaseApplication.isActivityVisible())) {
                    if (totalDelay - millisUntilFinished >= splashDelay) {
                        splashView.setVisibility(View.GONE);
                    }
                } else {
                    splashTimer.cancel();
                    onSplashDone();
                }
            }

            @Override
            public void onFinish() {
                onSplashDone();
            }

        };
        splashTimer.start();
    }
    /**
     * Set when the exit path shows splashAd; onAdOpened clears it and shows the exit dialog.
     */
    private volatile boolean exitAdPending = false;

    /**
     * Set when the splash path shows splashAd; onAdClosed clears it and finishes startup.
     */
    private volatile boolean splashAdPending = false;
    private boolean gpsPrompted = false;
    /**
     * When set, onSplashDone skips the launch ad and continues startup directly.
     */
    public volatile boolean splashAdBlocked = false;
    /**
     * Set once a back interstitial has been shown, after which the exit path goes straight to the
     * dialog.
     */
    private volatile boolean interstitialShown = false;
    /**
     * Show the exit ad if loaded (the exit dialog follows once it opens), else the exit dialog.
     */
    public void showExitAdOrDialog() {
        // The exit path reuses the splash ad; if it is not loaded, or a back interstitial was
        // already shown, only the dialog appears.
        if (splashAd != null && splashAd.isLoaded() && !interstitialShown) {
            exitAdPending = true;
            splashAd.show();
        } else {
            showExitDialog();
        }
    }

    /**
     * Start location tracking / request IP or prompt for settings. Show lock screen and version prompts.
     */
    private void initLocationAndLock() {

        // Runs after the splash phase and repeats the location start from onCreate: online with
        // permission it tracks or prompts for GPS, and without permission it asks.
        if (WeatherUtils.isNetworkAvailable(this)) {
            if (RuntimePermissions.checkAccessLocationPermission(getActivityContext())) {
                if (!isGpsEnabled() && gpsPrompted) {
                    gpsPrompted = false;
                    prefs.saveBooleanSPR("KEY_FIRT_SETTINGS", false, getActivityContext());
                    showGpsSettingsDialog();
                } else {
                    startLocationTracking();
                }
            } else {
                RuntimePermissions.requestLocationPermission(getActivityContext());
            }

        }
        // Runs after the splash so the lock service, and any phone permission request, follow the
        // stored preference.
        applyLockScreenState(); // also asks phone permission if needed
        checkOpenSettingsExtra();
        if (!BuildFlags.flagAlpha) {
            // The pro version prompt is only scheduled when BuildFlags.flagAlpha is not set.
            scheduleVersionPrompt();
        }
    }
    public boolean openSettingsRequested = false;

    /**
     * Check for intent extra to open app settings. Called from initLocationAndLock.
     */
    public void checkOpenSettingsExtra() {
        // With OPEN_APP_SETTINGS present, toggleDrawer runs 200 ms later. With no fragments on the
        // back stack it opens the closed drawer.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("OPEN_APP_SETTINGS")) {
            openSettingsRequested = true;
        }
        new Handler().postDelayed(() -> {
            if (openSettingsRequested) {
              toggleDrawer();
            }
        }, 200);
    }

    private MaterialDialog newsPermissionDialog;

    /**
     * Ask for the overlay permission needed by the weather news, or turn the news off
     * after repeated refusals.
     *
     * @param disableAfterRepeatedCancel turn the news off if the user cancelled twice already
     */
    public void checkNewsOverlayPermission(boolean disableAfterRepeatedCancel) {
        // Acts only while the news is enabled and overlay permission is missing, and never stacks
        // a second dialog. After two or more stored cancellations, a call with the flag set turns
        // the news off instead; a call without it shows the dialog again.
        if (DailyNewsManager.isEnabled(getActivityContext()) && !WeatherUtils.hasOverlayPermission(this)) {
            if (newsPermissionDialog != null && newsPermissionDialog.isShowing()) {
                return;
            }
            if (hasCancelledOverlayPermissionTwice() && disableAfterRepeatedCancel) {
                DailyNewsManager.setEnabled(getActivityContext(), false);
                return;
            }
            newsPermissionDialog = new MaterialDialog.Builder(getActivityContext())
                    .title(R.string.lbl_today_weather_news)
                    .content(R.string.lbl_description_today_weather_news_permission)
                    .negativeText(R.string.button_cancel).onNegative((dialog, which) -> countOverlayPermissionCancel())
                    .positiveText(R.string.lbl_grant)
                    .onPositive((dialog, which) -> RuntimePermissions.requestOverlayPermission(this)).build();
            newsPermissionDialog.show();
        }
    }

    private boolean hasCancelledOverlayPermissionTwice() {
        // Cancellations are counted in stored preferences, so the threshold of 2 spans launches.
        return SharedPreference.getInt(this,
                "com.alriro.weather.forecast.live.wallpaperCOUNT_CANCEL_OVERLAY_PERMISSION", 0) >= 2;
    }

    private void countOverlayPermissionCancel() {
        // Read, increment and write back; each Cancel in the news dialog adds one.
        SharedPreference.setInt(this, "com.alriro.weather.forecast.live.wallpaperCOUNT_CANCEL_OVERLAY_PERMISSION",
                SharedPreference.getInt(this,
                        "com.alriro.weather.forecast.live.wallpaperCOUNT_CANCEL_OVERLAY_PERMISSION", 0) + 1);
    }

    /**
     * Receive location broadcast from service and update adapter
     */
    private BroadcastReceiver locationReceiver = new BroadcastReceiver() {

        // Refreshes the pager from the stored list with the ad entry appended, building it on
        // first use and notifying it afterwards, then refreshes page 1 when it is current.
        @Override
        public void onReceive(final Context context, Intent intent) {
            dismissLoadingDialog();
            ApplicationModules applicationModules = ApplicationModules.getInstance();

            //get address list from database or tracked location
            List<Address> addressList = applicationModules.getAddressList(context);
            addresses.clear();
            addresses.addAll(addressList);

            ensureAdEntry(addresses);
            if (pagerAdapter == null) {
                setupPager();
            } else {
                pagerAdapter.notifyDataSetChanged();
            }

            //auto change to current location
            if (pager != null && addresses.size() >= 2 && autoSelectCurrent) {
                // As in onSuccess, autoSelectCurrent is cleared, so only the first broadcast after
                // it is set moves to page 1.
                pager.setCurrentItem(1);
                autoSelectCurrent = false;
            }

            //force update current location fragment
            if (pager.getCurrentItem() == 1) {
                pagerAdapter.updateFragmentData(1);
            }


        }
    };

    /**
     * Receive locale change broadcast from system
     */
    private BroadcastReceiver localeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only records the change; the restart happens in onRestoreInstanceState.
            localeChanged = true;
        }
    };

    /**
     * handle lock screen state
     */
    private BroadcastReceiver lockStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Syncs the lock icon with the stored flag. The drawer fragment's onResume is then
            // invoked directly so whatever it does on resume runs again.
            boolean lockEnable = prefs.getBooleanSPR("KEY_LOCK_SCREEN", context);

            if (lockEnable) {
                lockButton.setImageResource(R.drawable.ic_lock_home);
            } else {
                lockButton.setImageResource(R.drawable.ic_unlock_home);
            }
            if(drawerFragment != null ){
                drawerFragment.onResume();
            }

        }
    };

    /**
     * Receive minute change broadcast from system to refresh the formatting setting.
     */
    public BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs once a minute, on each system time tick, to refresh the time format setting.
            WeatherConstants.TimeFormatSetting.refresh();
        }
    };
}
