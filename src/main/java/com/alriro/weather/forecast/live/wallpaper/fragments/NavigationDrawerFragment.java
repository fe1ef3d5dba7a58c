/*
 * Runs the app's side drawer: it inflates the drawer layout, binds its toggles to stored
 * preferences, and sends row taps to navigation, sharing, feedback, rating, radar and dialogs.
 * Each toggle change writes a preference key through PreferenceHelper and then starts or cancels
 * work: the lock-screen service, a half-hourly alarm for NotificationService, three daily alarms
 * for AlarmService, and widget refreshes. The ignoreToggleEvents flag lets code set the
 * lock-screen toggle from stored state or from other screens without its listener reacting. The
 * host must be a MainActivity that implements NavigationDrawerCallbacks and calls setUp, which
 * binds the static DrawerLayout and toggle that onClick, selectItem and onOptionsItemSelected use
 * later.
 */
package com.alriro.weather.forecast.live.wallpaper.fragments;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alriro.weather.forecast.live.wallpaper.BuildFlags;
import com.alriro.weather.forecast.live.wallpaper.MainActivity;
import com.alriro.weather.forecast.live.wallpaper.R;
import com.alriro.weather.forecast.live.wallpaper.activities.NotificationSetting;
import com.alriro.weather.forecast.live.wallpaper.activities.SettingActivity;
import com.alriro.weather.forecast.live.wallpaper.database.PreferenceHelper;
import com.alriro.weather.forecast.live.wallpaper.lib.FeedbackSender;
import com.alriro.weather.forecast.live.wallpaper.models.Settings;
import com.alriro.weather.forecast.live.wallpaper.news.DailyNewsManager;
import com.alriro.weather.forecast.live.wallpaper.service.AlarmService;
import com.alriro.weather.forecast.live.wallpaper.service.NotificationService;
import com.alriro.weather.forecast.live.wallpaper.service.ServiceLockScreen;
import com.alriro.weather.forecast.live.wallpaper.util.NotificationHelper;
import com.alriro.weather.forecast.live.wallpaper.util.PermissionHelper;
import com.alriro.weather.forecast.live.wallpaper.util.ShareHelper;
import com.alriro.weather.forecast.live.wallpaper.util.WeatherUtils;
import com.alriro.weather.forecast.live.wallpaper.weather.WeatherConstants;
import com.alriro.weather.forecast.live.wallpaper.weather.WeatherListener;
import com.alriro.weather.forecast.live.wallpaper.widgets.KWidgetProvider;
import com.alriro.weather.forecast.live.wallpaper.widgets.NewWidgetProviderTrans;
import com.alriro.weather.forecast.live.wallpaper.widgets.WidgetProvider;
import com.alriro.weather.forecast.live.wallpaper.widgets.WidgetProviderTrans;
import com.google.gson.reflect.TypeToken;
import com.utility.SharedPreference;

import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

public class NavigationDrawerFragment extends WeatherBaseFragment implements View.OnClickListener, WeatherListener {
    /**
     * Static, so it is shared by every instance and only exists once setUp has run;
     * onOptionsItemSelected dereferences it without a null check.
     */
    private static ActionBarDrawerToggle drawerToggle;
    /**
     * Bound by setUp. closeDrawer and selectItem check it for null, but the location row calls
     * setDrawerLockMode on it directly, so setUp must run before that row can be tapped.
     */
    public static DrawerLayout drawerLayout;
    public static View drawerView;
    private NavigationDrawerCallbacks callbacks;
    /**
     * Loaded in onCreate from the default shared preferences and set to true, in memory and on
     * disk, the first time the drawer opens.
     */
    private boolean drawerLearned;
    /**
     * Defaults to 1, the position that the home row selects. onCreate restores it from saved state
     * and onSaveInstanceState writes it back.
     */
    private int selectedPosition = 1;
    private View rootView;
    private MainActivity hostActivity;
    private ToggleButton lockScreenToggle;
    private ToggleButton dailyNotificationToggle;
    private ToggleButton ongoingNotificationToggle;
    private ToggleButton temperatureToggle;
    private ToggleButton distanceToggle;
    private ToggleButton timeFormatToggle;
    private ToggleButton dailyNewsToggle;
    private TextView weatherNewsText;
    private LinearLayout dailyNewsLayout;
    private LinearLayout notificationLayout;
    private LinearLayout unitSettingsLayout;
    private TextView changeBgText;
    private ToggleButton backgroundByWeatherToggle;
    /**
     * Only the lock-screen listener reads this flag. When set, that listener swallows one change
     * event and clears it. setChecked fires a listener only when the checked state really changes,
     * so every caller also clears the flag itself afterwards, except the dialog's keep branch,
     * whose change is certain to fire.
     */
    private boolean ignoreToggleEvents = false;
    private PreferenceHelper preferenceHelper = new PreferenceHelper();
    private String lockSource;
    /**
     * Created in onCreate. Its areNotificationsEnabled result decides whether the daily and
     * ongoing listeners act or only show a toast.
     */
    private NotificationHelper notificationStatus;

    /**
     * Registered in onCreate for the app's unlock action and unregistered in onDestroy, so it
     * receives broadcasts only while the fragment exists.
     */
    private BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads the lock-screen and daily toggles when the unlock broadcast arrives. The
            // flag only suppresses the lock-screen listener, and is cleared whether or not it fired.
            ignoreToggleEvents = true;
            lockScreenToggle.setChecked(preferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
            ignoreToggleEvents = false;
            dailyNotificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", getActivity())));
        }
    };
    /**
     * Set through setListener. The lock-screen listener and the turn-off dialog call
     * onLockStateChanged on it, so it must be set before the user can flip that toggle.
     */
    private WeatherListener weatherListener;

    public void setListener(WeatherListener weatherListener) {
        this.weatherListener = weatherListener;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the toggles from storage each time the fragment resumes. The daily and ongoing
        // listeners do not read the flag, so a changed value still runs them. For example, a
        // stored daily value of "true" while the toggle is unchecked reschedules the daily alarms
        // and rewrites the key, as long as notifications are enabled.
        ignoreToggleEvents = true;
        dailyNotificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", getActivity())));
        ongoingNotificationToggle.setChecked(preferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", getActivity()));
        lockScreenToggle.setChecked(preferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));

        // If the stored news state is on, the news listener sees the manager already enabled and
        // does nothing. If it is off, the manager is already disabled, so no dialog appears.
        dailyNewsToggle.setChecked(DailyNewsManager.isEnabled(getContext()));

        // This call detaches and reattaches the background listener itself, so the flag does not
        // affect it.
        refreshBackgroundToggle();
        ignoreToggleEvents = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        notificationStatus = new NotificationHelper(getContext());
        // The first-open marker is read once here; the opened-drawer callback in setUp writes it.
        drawerLearned = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getBoolean("navigation_drawer_learned", false);
        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
        }

        // This cast throws if the host is any other activity. The same reference is used for
        // registration, unregistration and setLockListener.
        hostActivity = (MainActivity) getActivity();
        // hostActivity is kept so onDestroy unregisters on the same activity that registered the
        // receiver. The cast requires the host to be MainActivity.
        hostActivity.registerReceiver(unlockReceiver, new IntentFilter("com.alriro.weather.forecast.live.wallpaper.unlock"));

        // Needed so that menu events reach onOptionsItemSelected, which hands them to the drawer
        // toggle first.
        setHasOptionsMenu(true);

    }

    @Override
    public void onDestroy() {
        hostActivity.unregisterReceiver(unlockReceiver);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selected_navigation_drawer_position", selectedPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        setHasOptionsMenu(true);
        this.setupViews();
        // Passes this fragment to the host as a WeatherListener, so that onLockStateChanged below
        // can mirror lock changes made elsewhere into the toggle.
        hostActivity.setLockListener(this);
        return rootView;
    }

    /**
     * The order of steps matters. Most toggles get their starting state before their listeners are
     * attached, so the initial load causes no side effects. The exception is the background
     * toggle, whose listener is attached first, so loading it in the remember branch can save the
     * key and update the host button.
     */
    public void setupViews() {
        TextView tv_version = (TextView) rootView.findViewById(R.id.tv_version);
        // If the package lookup or the string formatting throws, the exception is swallowed and
        // the version text keeps its layout value.
        try {
            PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            tv_version.setText(getResources().getString(R.string.app_version) + " " + pInfo.versionName);
        } catch (Exception e) {
        }
        LinearLayout llNavigation = (LinearLayout) rootView.findViewById(R.id.llNavigation);
        LinearLayout llHome = (LinearLayout) rootView.findViewById(R.id.llHome);
        LinearLayout llShare = (LinearLayout) rootView.findViewById(R.id.llShare);
        LinearLayout llfeedback = (LinearLayout) rootView.findViewById(R.id.llfeedback);
        LinearLayout llReportProblem = (LinearLayout) rootView.findViewById(R.id.llReportProblem);
        LinearLayout llRate = (LinearLayout) rootView.findViewById(R.id.llRate);
        LinearLayout llMoreApp = (LinearLayout) rootView.findViewById(R.id.llMoreApp);
        LinearLayout llLocation = (LinearLayout) rootView.findViewById(R.id.llLocation);
        LinearLayout llRemoveAds = (LinearLayout) rootView.findViewById(R.id.llRemoveAds);
        LinearLayout llWeatherRadar = (LinearLayout) rootView.findViewById(R.id.llWeatherRadar);
        LinearLayout llWebsite = (LinearLayout) rootView.findViewById(R.id.ll_website);

        temperatureToggle = (ToggleButton) rootView.findViewById(R.id.tgTemperature);
        distanceToggle = (ToggleButton) rootView.findViewById(R.id.tgDistance);
        timeFormatToggle = (ToggleButton) rootView.findViewById(R.id.tg_time_format_menu);
        lockScreenToggle = (ToggleButton) rootView.findViewById(R.id.tg_lock_screen);
        dailyNotificationToggle = (ToggleButton) rootView.findViewById(R.id.tg_alarm);
        ongoingNotificationToggle = (ToggleButton) rootView.findViewById(R.id.tg_notifi_ongoing);

        // Daily news
        weatherNewsText = (TextView) rootView.findViewById(R.id.tv_weather_news);
        dailyNewsLayout = (LinearLayout) rootView.findViewById(R.id.ll_daily_weather_news);
        // The news label and row are always hidden here, but dailyNewsToggle is still found and
        // wired below.
        weatherNewsText.setVisibility(View.GONE);
        dailyNewsLayout.setVisibility(View.GONE);

        // change bg by weather 
        changeBgText = (TextView) rootView.findViewById(R.id.tv_change_bg);
        changeBgText.setSelected(true);
        dailyNewsToggle = (ToggleButton) rootView.findViewById(R.id.tg_daily_weather_news);
        backgroundByWeatherToggle = (ToggleButton) rootView.findViewById(R.id.tg_backround_by_weather);
        backgroundByWeatherToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Turning on saves the key and asks the host to refresh its button. It returns
                // early when the fragment is detached, and swallows any exception, including a
                // failed cast.
                if (checked) {
                    try {
                        MainActivity activity = (MainActivity) getActivity();
                        if (activity == null) return;
                        preferenceHelper.saveBooleanSPR("key_auto_change_bg", true, activity);
                        activity.updateAutoChangeButton();
                    } catch (Exception e) {
                    }
                } else {
                    // Turning off goes through disableAutoChangeBg, which also calls into the
                    // host.
                    disableAutoChangeBg();
                }
            }
        });

        notificationLayout = (LinearLayout) rootView.findViewById(R.id.ll_notifi);
        notificationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the notification settings screen with the app's custom enter and exit
                // animations.
                Intent intent = new Intent(getActivity(), NotificationSetting.class);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
            }
        });

        unitSettingsLayout = (LinearLayout) rootView.findViewById(R.id.ll_unit_settings);
        unitSettingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                // Tells SettingActivity that it was opened to change units again.
                intent.putExtra("key_resetting_unit", true);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
            }
        });

        llWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The language code of the default locale, for example "en", becomes the last path
                // segment of the website address.
                String lang = Locale.getDefault().getLanguage();
                final Intent viewIntent =
                        new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://skycast.example/" + lang));
                startActivity(viewIntent);
            }
        });

        llLocation.setOnClickListener(this);
        llNavigation.setOnClickListener(this);
        llHome.setOnClickListener(this);
        llShare.setOnClickListener(this);
        llfeedback.setOnClickListener(this);
        llReportProblem.setOnClickListener(this);
        llRate.setOnClickListener(this);
        llMoreApp.setOnClickListener(this);
        llRemoveAds.setOnClickListener(this);
        // When this build flag is set, the remove-ads row is hidden, although its click listener
        // was already attached.
        if (BuildFlags.flagAlpha) {
            llRemoveAds.setVisibility(View.GONE);
        }
        llWeatherRadar.setOnClickListener(this);
        // Falls back to a new Settings when nothing is stored under KEY_SETTINGS, so the else
        // branch below then uses that class's field defaults.
        Settings settings = (Settings) PreferenceHelper.getObjectSPR("KEY_SETTINGS", new TypeToken<Settings>() {
        }.getType(), getContext());
        if (settings == null) {
            settings = new Settings();
        }
        // parseBoolean gives true only for "true", ignoring case; a missing or other value gives
        // false. The listeners below capture this value, so when it is false the unit toggles
        // change on screen only, with nothing saved and nothing refreshed.
        final boolean remember = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_REMEMBER",
                getActivity()));


        // Only the clickability set here lasts. Both branches below call setChecked on the ongoing
        // toggle again and overwrite this value.
        if (notificationStatus.areNotificationsEnabled()) {
            dailyNotificationToggle.setClickable(true);
            ongoingNotificationToggle.setChecked(true);
        } else {
            dailyNotificationToggle.setClickable(false);
            ongoingNotificationToggle.setChecked(false);
        }

        // With remember set, each toggle is loaded from its own key. Time, temperature, distance
        // and daily are stored as "true"/"false" strings; ongoing, lock and background are stored
        // as booleans.
        if (remember) {
            timeFormatToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H",
                    getActivity())));
            temperatureToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey(
                    "KEY_FAHRENHEIT_TEMPERATURE", getActivity())));
            distanceToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_KM_DISTANCE",
                    getActivity())));
            dailyNotificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION",
                    getActivity())));
            ongoingNotificationToggle.setChecked(preferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", getActivity()));
            lockScreenToggle.setChecked(preferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
            // Defaults to true when nothing is stored. Because the listener is already attached, a
            // change here saves true or runs disableAutoChangeBg.
            backgroundByWeatherToggle.setChecked(preferenceHelper.getBooleanSPR("key_auto_change_bg",
                    getActivity(), true));
        } else {
            // The saved Settings object has no background field, so in this branch the background
            // toggle keeps its layout state.
            timeFormatToggle.setChecked(settings.isTimeFormat12);
            temperatureToggle.setChecked(settings.isTemperatureF);
            distanceToggle.setChecked(settings.isDistanceKm);
            dailyNotificationToggle.setChecked(settings.isDailyNotification);
            ongoingNotificationToggle.setChecked(settings.isOngoingNotification);
            lockScreenToggle.setChecked(settings.isLockScreen);
        }

        temperatureToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean b) {
                if (remember) {
                    if (b) {
                        // The value is saved as the string "true" or "false" to match the
                        // parseBoolean reads in setupViews, onResume and the sync methods.
                        PreferenceHelper
                                .saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", getActivity());
                    } else {
                        PreferenceHelper
                                .saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "false", getActivity());
                    }

                    // When the ongoing notification is on, its alarm is cancelled and rescheduled,
                    // which also restarts NotificationService right away so the notification picks
                    // up the new unit.
                    if (ongoingNotificationToggle.isChecked()) {
                        cancelNotificationAlarm();
                        startNotificationAlarm();
                    }

                    // Refreshes the shared temperature unit setting from the key just saved.
                    WeatherConstants.TemperatureUnitSetting.refresh();
                }
            }
        });

        distanceToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean b) {
                if (remember) {
                    if (b) {
                        PreferenceHelper.saveStringSPR("KEY_KM_DISTANCE", "true", getActivity());
                    } else {
                        PreferenceHelper.saveStringSPR("KEY_KM_DISTANCE", "false", getActivity());
                    }

                    WeatherConstants.DistanceUnitSetting.refresh();
                }
            }
        });

        timeFormatToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean b) {
                if (remember) {
                    if (b) {
                        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "true",
                                getActivity());
                    } else {
                        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "false",
                                getActivity());
                    }
                    WeatherConstants.TimeFormatSetting.refresh();
                    // Widgets cache the time format, so all four providers' collection views are
                    // told to reload.
                    updateWidgets();
                    if (ongoingNotificationToggle.isChecked()) {
                        startNotificationAlarm();
                    }
                }
            }
        });

        lockScreenToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean b) {
                // Consumes one programmatic change. For example, the keep button sets the flag and
                // re-checks the toggle, and this return then skips the permission check and the
                // save.
                if (ignoreToggleEvents) {
                    ignoreToggleEvents = false;
                    return;
                }

                // Unchecking does not save anything here. The toggle stays unchecked while the
                // non-cancelable dialog decides what to do.
                if (!b) {
                    confirmDisableLockScreen();
                } else {
                    // Without overlay permission, the system settings screen opens and nothing is
                    // saved. The toggle stays checked until onResume reloads the stored false.
                    if (WeatherUtils.hasOverlayPermission(getActivity())) {
                        preferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true,
                                getActivity());
                        // The listener is told about the change before the service starts, using
                        // the LOCK_SETTINGS source tag.
                        weatherListener.onLockStateChanged(true, "LOCK_SETTINGS");
                        enableLockScreen();
                    } else {
                        WeatherUtils.openOverlaySettings(getActivity());
                    }
                }
            }
        });

        dailyNotificationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean b) {
                // When notifications are disabled, the toggle keeps its new state but nothing is
                // scheduled or saved, so the next onResume puts back the stored value.
                if (!notificationStatus.areNotificationsEnabled()) {
                    Toast.makeText(getActivity(), R.string.txt_enable_notification,
                            Toast.LENGTH_LONG).show();
                } else {
                    if (b) {
                        // scheduleDailyAlarms cancels the three alarms before setting them again,
                        // so checking the toggle twice never leaves duplicates.
                        scheduleDailyAlarms();
                        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true",
                                getActivity());
                    } else {
                        cancelDailyAlarms();
                        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "false",
                                getActivity());
                    }
                }
            }
        });

        ongoingNotificationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean b) {
                if (!notificationStatus.areNotificationsEnabled()) {
                    Toast.makeText(getActivity(), R.string.txt_enable_notification,
                            Toast.LENGTH_LONG).show();
                } else {
                    if (b) {
                        // Starts the repeating alarm, which also starts the service at once, and
                        // then saves the boolean key.
                        startNotificationAlarm();
                        preferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, getActivity());
                    } else {
                        cancelNotificationAlarm();
                        preferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", false, getActivity());
                    }
                }
            }
        });

        // Checking enables news only when it is off, then asks the host to check overlay
        // permission. Unchecking, when the host's openSettingsRequested flag is set, disables news
        // without a dialog and clears the flag; otherwise it asks the user to confirm.
        dailyNewsToggle.setOnCheckedChangeListener((v, isChecked) -> {
            if (isChecked) {
                if (!DailyNewsManager.isEnabled(getContext())) {
                    DailyNewsManager.setEnabled(getContext(), true);
                    ((MainActivity) getContext()).checkNewsOverlayPermission(false);
                }
            } else {
                if (DailyNewsManager.isEnabled(getContext())) {
                    if (((MainActivity) getContext()).openSettingsRequested) {
                        DailyNewsManager.setEnabled(getContext(), false);
                        dailyNewsToggle.setChecked(false);
                        ((MainActivity) getContext()).openSettingsRequested = false;
                    } else {
                        showNewsTurnOffDialog();
                    }
                }
            }
        });

    }

    /**
     * The first line re-checks the toggle. That re-enters the listener with true, but news is
     * still enabled, so nothing happens. Turn off disables news first, so the uncheck that follows
     * finds it disabled and also does nothing. Keep leaves everything as it is.
     */
    public void showNewsTurnOffDialog() {
        dailyNewsToggle.setChecked(true);
        new MaterialDialog.Builder(getContext())
                .title(R.string.lbl_daily_weather_news)
                .content(R.string.lbl_confirm_turn_off_weather_news)
                .negativeText(R.string.txt_turn_off)
                .onNegative((dialog, which) -> {
                    DailyNewsManager.setEnabled(getContext(), false);
                    dailyNewsToggle.setChecked(false);
                })
                .positiveText(R.string.txt_keep)
                .build()
                .show();
    }

    /**
     * The lock-screen service starts before the phone permission is requested, so it runs whether
     * or not the permission is granted.
     */
    private void enableLockScreen() {
        Toast.makeText(getContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
        Intent intent = new Intent(getActivity(), ServiceLockScreen.class);
        getActivity().startService(intent);

        if (!PermissionHelper.getInstance().hasPhonePermission(getContext())) {
            PermissionHelper.getInstance().requestPhonePermission(getContext());
        }
    }

    /**
     * Choosing turn off stops the service, saves false and notifies the listener. Choosing keep
     * sets the flag and re-checks the toggle, so that change makes no second save or notification.
     */
    private void confirmDisableLockScreen() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.txt_off_lock_screen);
        builder.setPositiveButton(getString(R.string.txt_turn_off),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        getActivity().stopService(new Intent(getActivity(),
                                ServiceLockScreen.class));
                        preferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false,
                                getActivity());
                        weatherListener.onLockStateChanged(false, "LOCK_SETTINGS");
                    }
                });

        builder.setNegativeButton(getString(R.string.txt_keep),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        ignoreToggleEvents = true;
                        lockScreenToggle.setChecked(true);
                    }
                });
        // Not cancelable, so one of the two buttons must be chosen and the toggle never stays
        // unchecked while storage still says true.
        builder.setCancelable(false);
        builder.show();
    }

    private void disableAutoChangeBg() {
        // The value is saved and then read back with a default of true. Right after saving false
        // this reads false, so the toggle ends unchecked and the host button is updated.
        preferenceHelper.saveBooleanSPR("key_auto_change_bg", false, getActivity());
        backgroundByWeatherToggle.setChecked(preferenceHelper.getBooleanSPR("key_auto_change_bg", getActivity(), true));
        ((MainActivity) getActivity()).updateAutoChangeButton();
    }

    /**
     * Does nothing until setUp has stored the layout.
     */
    private void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(drawerView);
        }
    }

    /**
     * Tells each of the four widget providers that the data behind their adapter_view_flipper
     * changed, so their collection views reload. A provider with no placed widgets returns an
     * empty id array.
     */
    private void updateWidgets() {
        AppWidgetManager mgr = AppWidgetManager.getInstance(getContext());

        ComponentName widgetComponentName = new ComponentName(getContext(), WidgetProvider.class);
        int[] widgetIds = mgr.getAppWidgetIds(widgetComponentName);
        mgr.notifyAppWidgetViewDataChanged(widgetIds, R.id.adapter_view_flipper);

        widgetComponentName = new ComponentName(getContext(), NewWidgetProviderTrans.class);
        widgetIds = mgr.getAppWidgetIds(widgetComponentName);
        mgr.notifyAppWidgetViewDataChanged(widgetIds, R.id.adapter_view_flipper);

        widgetComponentName = new ComponentName(getContext(), KWidgetProvider.class);
        widgetIds = mgr.getAppWidgetIds(widgetComponentName);
        mgr.notifyAppWidgetViewDataChanged(widgetIds, R.id.adapter_view_flipper);

        widgetComponentName = new ComponentName(getContext(), WidgetProviderTrans.class);
        widgetIds = mgr.getAppWidgetIds(widgetComponentName);
        mgr.notifyAppWidgetViewDataChanged(widgetIds, R.id.adapter_view_flipper);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llLocation: {
                closeDrawer();
                // Locks the drawer closed after opening position 0; selectItem then closes the
                // drawer again and notifies the host.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                selectItem(0, true);
            }

            break;


            // The row gets a click listener that does nothing here.
            case R.id.llNavigation:
                break;

            case R.id.llHome:
                selectItem(1, true);
                closeDrawer();
                break;

            case R.id.llShare:
                closeDrawer();
                ShareHelper.shareApp(getActivity());

                break;

            case R.id.llfeedback: {
                closeDrawer();
                // The mail subject joins the feedback subject string, a fixed marker and the
                // version code string. The report case below uses its own subject and hint but the
                // same address.
                String mailSub = getString(R.string.feedback_mail_sub_str) + " bggraph"
                        + getString(R.string.version_code);
                String feedbackHint = getString(R.string.feedback_hint_str);
                FeedbackSender.sendFeedback(getContext(),
                        WeatherConstants.FEEDBACK_EMAIL, mailSub, feedbackHint);
            }
            break;

            case R.id.llReportProblem: {
                closeDrawer();
                String mailSub = getString(R.string.report_incorrect_st) + " bggraph"
                        + getString(R.string.version_code);
                String feedbackHint = getString(R.string.report_hint_str);

                FeedbackSender.sendFeedback(getContext(),
                        WeatherConstants.FEEDBACK_EMAIL, mailSub, feedbackHint);
            }
            break;

            case R.id.llRate: {
                closeDrawer();
                ShareHelper.rateApp(getContext());
            }
            break;
            case R.id.llMoreApp: {
                closeDrawer();
                ShareHelper.openDeveloperPage(getContext());
            }
            break;

            case R.id.llRemoveAds:
                closeDrawer();
                // Besides closing the drawer, this row only opens the pro-version dialog.
                showGetProDialog();
                break;

            case R.id.llWeatherRadar: {
                closeDrawer();
                // The radar opens only when the context is a MainActivity.
                if (getContext() instanceof MainActivity)
                    ((MainActivity) getContext()).openRadar();
            }
            break;
        }
    }

    /**
     * Both OK and no-thanks set GET_PRO_APP_VERSION_DISABLE; only OK opens the pro app. Later
     * writes nothing.
     */
    public void showGetProDialog() {
        new MaterialDialog.Builder(getActivity())
                .content(R.string.lbl_get_pro_version_title)
                .negativeText(getString(R.string.lbl_later))
                .positiveText(getString(R.string.lbl_ok))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction which) {
                        SharedPreference.setBoolean(getContext(), "GET_PRO_APP_VERSION_DISABLE", true);
                        ShareHelper.openProApp(getContext());
                    }
                })
                .neutralText(getString(R.string.lbl_no_thanks))
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {

                        SharedPreference.setBoolean(getContext(), "GET_PRO_APP_VERSION_DISABLE", true);
                    }
                })
                .build().show();
    }

    /**
     * Must be called by the host once the layout exists. It fills the static fields that
     * closeDrawer, selectItem, onClick and onOptionsItemSelected depend on.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        drawerView = getActivity().findViewById(fragmentId);
        NavigationDrawerFragment.drawerLayout = drawerLayout;
        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close) {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // The drawer callbacks can arrive after the fragment is detached, when getActivity
                // would be null, so they return early.
                if (!isAdded()) {
                    return;
                }
                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }

                // Only the first open writes the learned flag; later opens skip the write.
                if (!drawerLearned) {
                    drawerLearned = true;
                    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                            .putBoolean("navigation_drawer_learned", true).apply();
                }

                getActivity().supportInvalidateOptionsMenu();
            }

        };

        // Posted to the drawer's message queue, so the indicator change and syncState run after
        // the current setup pass has finished.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.setDrawerIndicatorEnabled(false);
                drawerToggle.syncState();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the callbacks fails here with a clear message, before
            // any view is created.
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, so selectItem then only updates the position and the drawer.
        callbacks = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the first chance at the item; the base class handles it only when
        // the toggle does not.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * Stores the position that onSaveInstanceState saves. fromSystem decides whether the drawer
     * closes, and the host is told only while attached.
     */
    public void selectItem(int position, boolean fromSystem) {
        selectedPosition = position;
        if (drawerLayout != null && fromSystem) {
            drawerLayout.closeDrawer(drawerView);
        }
        if (callbacks != null) {
            callbacks.onDrawerItemSelected(selectedPosition);
        }
    }

    @Override
    public void onLockStateChanged(boolean lockState, String source) {
        // Sets the toggle without running its listener, so no save, dialog or service start
        // happens. The flag is cleared in case setChecked fired nothing.
        ignoreToggleEvents = true;
        lockScreenToggle.setChecked(lockState);
        ignoreToggleEvents = false;
        this.lockSource = source;
    }

    public interface NavigationDrawerCallbacks {
        void onDrawerItemSelected(int position);
    }

    @Override
    public void syncDistanceToggle() {
        super.syncDistanceToggle();
        distanceToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_KM_DISTANCE", getActivity())));
    }

    @Override
    public void syncTemperatureToggle() {
        super.syncTemperatureToggle();
        temperatureToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE",
                getActivity())));
    }

    @Override
    public void syncTimeFormatToggle() {
        super.syncTimeFormatToggle();
        timeFormatToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", getActivity())));
    }

//Notification

    private void startNotificationAlarm() {

        // Uses request code 0 with FLAG_CANCEL_CURRENT, so this PendingIntent replaces any earlier
        // one with the same intent. The alarm first fires now and then every half hour.
        Intent intent = new Intent(getActivity(), NotificationService.class);

        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(getActivity(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        Calendar calendar = Calendar.getInstance();
        long timeInMillis = calendar.getTimeInMillis();
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, timeInMillis, AlarmManager.INTERVAL_HALF_HOUR, pendingIntent);

        // Starts the service at once as well, without waiting for the first alarm delivery.
        getActivity().startService(new Intent(getActivity(), NotificationService.class));
    }

    private void cancelNotificationAlarm() {

        // Rebuilds the same intent and request code used by startNotificationAlarm, so the
        // PendingIntent matches and the cancel removes that alarm.
        Intent intent = new Intent(getActivity(), NotificationService.class);
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(getActivity(), 0,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pendingIntent);
        NotificationManagerCompat nm = NotificationManagerCompat.from(getContext());
        // Also removes any posted notification with this id.
        nm.cancel(1122);
    }

    /**
     * All three alarms share one random minute from 55 to 59 and one second from 0 to 59. For
     * example, nextInt values of 2 and 30 give 05:57:30, 11:57:30 and 17:57:30.
     */
    private void scheduleDailyAlarms() {
        cancelDailyAlarms();

        int minutesEarly = new Random().nextInt(5);
        int second = new Random().nextInt(60);
        int minute = 59 - minutesEarly;

        // Request codes 111, 112 and 113 keep the three PendingIntents apart, because intents that
        // differ only in extras count as the same PendingIntent.
        scheduleAlarm(111, 5, minute, second);
        scheduleAlarm(112, 11, minute, second);
        scheduleAlarm(113, 17, minute, second);
    }

    /**
     * The HOUR_OF_DAY extra tells AlarmService which of the three slots fired. For example, at
     * 12:00 with hour 11, the set time is already past, so the first trigger is tomorrow at
     * 11:57:30, then once a day.
     */
    private void scheduleAlarm(int requestCode, int hourOfDay, int minute, int second) {
        Intent intent = new Intent(getActivity(), AlarmService.class);
        intent.putExtra("HOUR_OF_DAY", hourOfDay);
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);

        PendingIntent pendingIntent = PendingIntent.getService(getActivity(), requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Sets today's date at the chosen time; milliseconds keep their current value. If that
        // time has already passed today, the first trigger is tomorrow at that time.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        if (calendar.before(Calendar.getInstance())) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        long timeInMillis = calendar.getTimeInMillis();

        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                timeInMillis, AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    /**
     * The intent has no HOUR_OF_DAY extra, but PendingIntent matching ignores extras, so each
     * request code still matches the alarm that scheduleAlarm created.
     */
    private void cancelDailyAlarms() {
        Intent intent = new Intent(getActivity(), AlarmService.class);
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);

        alarmManager.cancel(PendingIntent.getService(getActivity(), 111,
                intent, PendingIntent.FLAG_CANCEL_CURRENT));
        alarmManager.cancel(PendingIntent.getService(getActivity(), 112,
                intent, PendingIntent.FLAG_CANCEL_CURRENT));
        alarmManager.cancel(PendingIntent.getService(getActivity(), 113,
                intent, PendingIntent.FLAG_CANCEL_CURRENT));
    }

    /**
     * Returns when the fragment is detached. The listener is removed while the stored value,
     * default true, is applied, so loading causes no save. The new listener then replaces the one
     * from setupViews.
     */
    public void refreshBackgroundToggle() {
        Context context = getContext();
        if (context == null) return;

        backgroundByWeatherToggle.setOnCheckedChangeListener(null);
        backgroundByWeatherToggle.setChecked(preferenceHelper.getBooleanSPR("key_auto_change_bg",
                context, true));

        backgroundByWeatherToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Turning on saves true and updates the host button directly; turning off goes
                // through disableAutoChangeBg.
                if (checked) {
                    preferenceHelper.saveBooleanSPR("key_auto_change_bg", true, getActivity());
                    ((MainActivity) getActivity()).updateAutoChangeButton();
                } else {
                    disableAutoChangeBg();
                }
            }
        });
    }
}
