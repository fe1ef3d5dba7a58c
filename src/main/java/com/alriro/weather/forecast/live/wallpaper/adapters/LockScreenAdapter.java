/*
 * Builds a two-page ViewPager for a lock screen shown from a Service. Page 0 shows a clock,
 * current conditions, an hourly strip and an unlock bar, and page 1 shows detailed current, hourly
 * and daily weather. Both pages bind directly from the shared WeatherEntity and read units and the
 * 12/24-hour choice from preferences at bind time, so new weather or units appear only when pages
 * are rebuilt through setWeather and notifyDataSetChanged. A minute time-tick receiver, registered
 * in the constructor, drives onTimeTick, which rewrites the clock views cached when page 0 is
 * bound. A settings dialog opened from page 0 toggles the lock-screen service and three daily
 * notification alarms and stores each choice in preferences.
 */
package com.alriro.weather.forecast.live.wallpaper.adapters;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.alriro.weather.forecast.live.wallpaper.BuildFlags;
import com.alriro.weather.forecast.live.wallpaper.R;
import com.alriro.weather.forecast.live.wallpaper.database.PreferenceHelper;
import com.alriro.weather.forecast.live.wallpaper.models.weather.Currently;
import com.alriro.weather.forecast.live.wallpaper.models.weather.DataDay;
import com.alriro.weather.forecast.live.wallpaper.models.weather.DataHour;
import com.alriro.weather.forecast.live.wallpaper.models.weather.WeatherEntity;
import com.alriro.weather.forecast.live.wallpaper.service.AlarmService;
import com.alriro.weather.forecast.live.wallpaper.service.ServiceLockScreen;
import com.alriro.weather.forecast.live.wallpaper.util.NotificationHelper;
import com.alriro.weather.forecast.live.wallpaper.util.TimeFormatter;
import com.alriro.weather.forecast.live.wallpaper.util.WeatherUtils;
import com.alriro.weather.forecast.live.wallpaper.weather.ClickListener;
import com.alriro.weather.forecast.live.wallpaper.weather.ItemTouchListener;
import com.alriro.weather.forecast.live.wallpaper.weather.PageActionListener;
import com.alriro.weather.forecast.live.wallpaper.weather.UnlockBar;
import com.alriro.weather.forecast.live.wallpaper.weather.WeatherConstants;
import com.alriro.weather.forecast.live.wallpaper.weather.listeners.location.LocationListener2;
import com.alriro.weather.forecast.live.wallpaper.weather.listeners.temperature.TemperatureListener;
import com.alriro.weather.forecast.live.wallpaper.weather.listeners.timetick.TimeTickListener;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;

/**
 * Besides serving pages, the adapter acts as the listener for unit and time-format settings,
 * minute ticks, location changes and item touches.
 */
public class LockScreenAdapter extends PagerAdapter implements TimeTickListener, TemperatureListener, LocationListener2, ItemTouchListener {
    /**
     * Holds the Service given to the constructor. Inflation, preference reads, receivers, services
     * and alarms all go through it.
     */
    private Context context;
    private WeatherEntity weather;
    private ClickListener clickListener;
    private Callback callback;
    private PageActionListener unlockListener;
    /**
     * Millisecond offset from UTC that is passed to the hourly adapters and used for sunrise and
     * sunset formatting. After the constructor it equals the device's offset including daylight
     * saving.
     */
    private int timeZoneOffset = 0;
    /**
     * Shown as the place name on both pages.
     */
    private String locationName;
    /**
     * This instance reads and writes the KEY_LOCK_SCREEN boolean. The other keys go through static
     * PreferenceHelper methods.
     */
    private PreferenceHelper preferences = new PreferenceHelper();
    private NotificationHelper notificationHelper;
    /**
     * Clock views of page 0, cached by bindLockViews. They stay null until that page is bound, and
     * onTimeTick does nothing while either one is null.
     */
    private TextView timeText;
    private TextView ampmText;
    /**
     * Used only by onItemTouch to stop the pager from intercepting touches.
     */
    private ViewPager pager;

    /**
     * Stores the collaborators, registers for temperature, distance and time-format setting
     * changes and for minute ticks, then works out timeZoneOffset.
     */
    public LockScreenAdapter(Service context, WeatherEntity weather, String location,
                             ClickListener clickListener, Callback callback,
                             PageActionListener unlockListener, NotificationHelper notificationHelper,
                             ViewPager pager) {
        super();
        this.context = context;
        this.weather = weather;
        this.clickListener = clickListener;
        this.callback = callback;
        this.unlockListener = unlockListener;
        this.locationName = location;
        WeatherConstants.TemperatureUnitSetting.register(this);
        WeatherConstants.DistanceUnitSetting.register(this);
        WeatherConstants.TimeFormatSetting.register(this);
        this.notificationHelper = notificationHelper;
        this.pager = pager;

        // ACTION_TIME_TICK is sent once a minute and is delivered only to receivers registered in
        // code, so this registration keeps the clock current. It stays active until
        // unregisterTimeReceiver runs.
        this.context.registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        boolean adsEnabled = BuildFlags.adsEnabled;
        if (weather != null) {
            try {
                // The weather offset is in hours and may be fractional: "5.5" gives 5.5 ×
                // 3,600,000 = 19,800,000 ms. An unparsable value leaves the offset at 0.
                timeZoneOffset = (int) (Float.parseFloat(weather.getOffset())
                        * 60 * 60 * 1000);
            } catch (NumberFormatException ignore) {
            }
        }
        // The device time zone (including daylight saving) overrides the weather offset
        int offset = TimeZone.getDefault().getRawOffset();
        // Example: a raw offset of 3,600,000 ms during daylight saving, with 3,600,000 ms of
        // savings, gives 7,200,000 ms.
        if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
            offset += TimeZone.getDefault().getDSTSavings();
        }
        // Whichever way this test goes, timeZoneOffset ends equal to offset, so the value parsed
        // from the weather does not carry past this point.
        if (timeZoneOffset != offset) {
            timeZoneOffset = offset;
        }
    }

    /**
     * Newer weather for the pages, which notifyDataSetChanged then builds again.
     */
    public void setWeather(WeatherEntity weather) {
        this.weather = weather;
    }

    /**
     * POSITION_NONE marks every page as stale, so notifyDataSetChanged destroys and
     * re-instantiates both pages, and they rebind from the current weather and preferences.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * The owner calls this when the lock screen goes away. Unregistering a receiver that is not
     * registered throws, so a repeated call is caught and only logged.
     */
    public void unregisterTimeReceiver() {
        try {
            context.unregisterReceiver(timeTickReceiver);
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    /**
     * Stopping the pager from intercepting lets the touched child keep the whole gesture, so a
     * horizontal drag on it does not also switch pages.
     */
    @Override
    public void onItemTouch(View view, int position) {
        pager.requestDisallowInterceptTouchEvent(true);
    }

    /**
     * Forwards each minute tick to onTimeTick. A receiver registered without a handler runs on the
     * main thread, so it can touch the views directly.
     */
    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onTimeTick();
        }
    };

    /**
     * Inflates and binds the page for the given position: 0 is the lock page with the clock and
     * unlock bar, and 1 is the detailed weather page. Each view is inflated with a null parent,
     * added at its own index and returned as the page key, which isViewFromObject compares by
     * identity. Any other position returns a bare View that is never added to the container.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View view = new View(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        switch (position) {
            case 0:
                view = inflater.inflate(R.layout.fragment_lock_screen_banner, null);
                assert view != null;
                ViewHolder lockHolder = new ViewHolder();
                container.addView(view, 0);
                bindLockViews(view, lockHolder);
                break;
            case 1:
                view = inflater.inflate(R.layout.fragment_lock_screen_home, null);
                assert view != null;
                ViewHolder homeHolder = new ViewHolder();
                container.addView(view, 1);
                bindHomeViews(view, homeHolder);
                break;
            default:
                break;
        }
        return view;
    }

    /**
     * Fills the detailed page from weather. When weather is null nothing is looked up or set, so
     * the inflated layout keeps its defaults. It needs at least one daily entry, because index 0
     * is read as today. Unlike bindLockViews, it lets exceptions propagate to instantiateItem.
     */
    private void bindHomeViews(View view, final ViewHolder holder) {

        if (weather != null) {
            // The flags are stored as strings. parseBoolean gives true only for "true" in any
            // letter case and false for null or anything else, so a missing key means Celsius and
            // 24-hour time.
            boolean isFahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
            boolean is12Hour = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
            holder.lockTopLayout = (LinearLayout) view.findViewById(R.id.ll_native_adview_lock_top);
            holder.lockBottomLayout = (LinearLayout) view.findViewById(R.id.ll_native_adview_lock_botton);
            holder.tempText = (TextView) view.findViewById(R.id.tv_temperature_lock_details);
            holder.tempUnitText = (TextView) view.findViewById(R.id.tv_type_temperature_details);
            holder.maxTempText = (TextView) view.findViewById(R.id.tv_temperature_max_lock_details);
            holder.minTempText = (TextView) view.findViewById(R.id.tv_temperature_min_lock_details);
            holder.windText = (TextView) view.findViewById(R.id.tv_wind_details);
            holder.windSpeedText = (TextView) view.findViewById(R.id.tv_wind_speed_details);
            holder.summaryText = (TextView) view.findViewById(R.id.tv_summary_details);
            holder.precipIcon = (ImageView) view.findViewById(R.id.iv_precip_type_lock_details);
            holder.dayList = (RecyclerView) view.findViewById(R.id.rv_day_lock_details);
            holder.hourList = (RecyclerView) view.findViewById(R.id.rv_hour_lock_details);
            holder.nameText = (TextView) view.findViewById(R.id.tv_name_lock);
            holder.humidityText = (TextView) view.findViewById(R.id.tvHumidityLock);
            holder.precipText = (TextView) view.findViewById(R.id.tvPrecipitationLock);
            holder.windChillText = (TextView) view.findViewById(R.id.tvWindChillLock);
            holder.sunriseText = (TextView) view.findViewById(R.id.tvSunriseLock);
            holder.dewPointText = (TextView) view.findViewById(R.id.tvDewPointLock);
            holder.cloudCoverText = (TextView) view.findViewById(R.id.tvCloudCoverLock);
            holder.pressureText = (TextView) view.findViewById(R.id.tvPressureLock);
            holder.sunsetText = (TextView) view.findViewById(R.id.tvSunsetLock);
            holder.weatherIcon = (ImageView) view.findViewById(R.id.iv_weather_details_lock);
            holder.shareButton = (ImageView) view.findViewById(R.id.iv_share_details_lock);
            holder.rateButton = (ImageView) view.findViewById(R.id.iv_rate_details_lock);

            final Currently currently = weather.getCurrently();
            final ArrayList<DataDay> dayDatas = weather.getDaily().getData();
            final ArrayList<DataHour> hourDatas = weather.getHourly().getData();
            // Today's entry supplies the minimum, the maximum, sunrise and sunset.
            final DataDay dataDay = weather.getDaily().getData().get(0);
            // The daily list is formatted with this time zone name, while hourly and sun times use
            // timeZoneOffset instead.
            String timeZone = weather.getTimezone();

            holder.nameText.setText(locationName);
            holder.nameText.setSelected(true);

            // Share and rate both just report the click with true, and the listener tells them
            // apart by the view it receives.
            holder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onItemClick(view, true);
                }
            });
            holder.rateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onItemClick(view, true);
                }
            });
            // Fractions become rounded percentages: 0.374 shows as "37 %". Humidity below uses the
            // same rule.
            holder.cloudCoverText.setText((Math.round(currently.getCloudCover() * 100) + " %"));
            holder.precipIcon.setImageResource(WeatherUtils.getWeatherIcon(currently.getIcon()));
            holder.weatherIcon.setImageResource(WeatherUtils.getWeatherIcon(currently.getIcon()));
            holder.humidityText.setText((Math.round(currently.getHumidity() * 100) + " %"));
            // The pressure unit defaults to 1. Unit 0 converts to mmHg, 1 rounds the stored value
            // as hPa, 2 converts to atm, and any other value converts to mbar.
            int pressure = PreferenceHelper.getIntSPR("key_pressure_unit", context, 1);
            if (pressure == 0) {
                holder.pressureText.setText(WeatherUtils.toMmHg(currently.getPressure())
                        + " " + context.getString(R.string.mmhg_str));
            } else if (pressure == 1) {
                holder.pressureText.setText(Math.round((currently.getPressure()))
                        + " " + context.getString(R.string.hpa_str));
            } else if (pressure == 2) {
                holder.pressureText.setText(WeatherUtils.toAtm(currently.getPressure())
                        + " " + context.getString(R.string.atm_str));
            } else holder.pressureText.setText(WeatherUtils.toMbar(currently.getPressure())
                    + " " + context.getString(R.string.mbar_str));

            holder.dewPointText.setText(("" + Math.round(currently.getDewPoint())));
            holder.summaryText.setText(WeatherUtils.translateSummary(currently.getSummary(), context));
            holder.windText.setText(WeatherUtils.getWindDirection(currently.getWindBearing(), context));

            // Sun times are Unix seconds, scaled to milliseconds and shifted by timeZoneOffset.
            // 24-hour mode gives a value like "06:42", and 12-hour mode gives one like "06:42 AM".
            if (!is12Hour) {
                holder.sunriseText.setText(TimeFormatter.formatTime(weather.getDaily().getData().get(0).getSunriseTime() * 1000L,
                        timeZoneOffset, "HH:mm"));
                holder.sunsetText.setText(TimeFormatter.formatTime(weather.getDaily().getData().get(0).getSunsetTime() * 1000L,
                        timeZoneOffset, "HH:mm"));
            } else {
                holder.sunriseText.setText(TimeFormatter.formatTime(weather.getDaily().getData().get(0).getSunriseTime() * 1000L,
                        timeZoneOffset, "hh:mm a"));
                holder.sunsetText.setText(TimeFormatter.formatTime(weather.getDaily().getData().get(0).getSunsetTime() * 1000L,
                        timeZoneOffset, "hh:mm a"));
            }
            // The wind unit defaults to 0. Unit 0 converts to km/h, 1 shows the stored value
            // rounded with the miles label, and anything else converts to m/s.
            int unit = PreferenceHelper.getIntSPR("key_wind_speed_unit", context, 0);
            if (unit == 0) {
                holder.windSpeedText.setText(Math.round(WeatherUtils.toKilometersPerHour(
                        currently.getWindSpeed())) + " "
                        + context.getString(R.string.distance_km));
            } else if (unit == 1) {
                holder.windSpeedText.setText(Math.round((
                        currently.getWindSpeed())) + " "
                        + context.getString(R.string.distance_mi));
            } else {
                holder.windSpeedText.setText(
                        Math.round(WeatherUtils.toMetersPerSecond
                                (currently.getWindSpeed()))
                                + " " + context.getString(R.string.distance_mpers));
            }

            // Precipitation unit 0 converts to millimetres with up to six decimals and no trailing
            // zeros, so 0.0123456789 shows as "0.012346". Any other value prints the stored
            // intensity to four decimals with the inch label.
            if (PreferenceHelper.getIntSPR("key_precipitation_unit", context, 0) == 0) {
                DecimalFormat df = new DecimalFormat("#.######");
                holder.precipText.setText(df.format((WeatherUtils.toMillimeters(currently.getPrecipIntensity()))) + " "
                        + context.getString(R.string.mm_str));
            } else {
                holder.precipText.setText(String.format("%.4f", (currently.getPrecipIntensity()))
                        + context.getString(R.string.inch_str));
            }
            // Fahrenheit mode shows the stored values rounded as they are, so the data is treated
            // as Fahrenheit. Celsius mode converts every value first.
            if (isFahrenheit) {
                holder.windChillText.setText((
                        "" + Math.round(currently.getApparentTemperature())));
                holder.tempUnitText.setText("f");
                holder.tempText.setText((
                        "" + Math.round((currently.getTemperature()))));
                holder.minTempText.setText(("" + Math.round((dataDay.getTemperatureMin()))));
                holder.maxTempText.setText((
                        "" + Math.round((dataDay.getTemperatureMax()))));
            } else {
                holder.windChillText.setText(("" +
                        Math.round(WeatherUtils.toCelsius(currently.getApparentTemperature()))));
                holder.tempUnitText.setText("c");

                // Single-digit positive temperatures get a leading zero
                if (Math.round(WeatherUtils.toCelsius((currently.getTemperature()))) < 10
                        && Math.round(WeatherUtils.toCelsius((currently.getTemperature()))) > 0) {
                    // Example: 7.4 °C rounds to 7 and shows "07". Zero, negatives and values of 10
                    // or more are shown without padding.
                    holder.tempText.setText(("0" +
                            Math.round(WeatherUtils.toCelsius((currently.getTemperature())))));
                } else {
                    holder.tempText.setText(("" +
                            Math.round(WeatherUtils.toCelsius((currently.getTemperature())))));
                }
                holder.minTempText.setText(("" +
                        Math.round((WeatherUtils.toCelsius(dataDay.getTemperatureMin())))));
                holder.maxTempText.setText(("" +
                        Math.round((WeatherUtils.toCelsius(dataDay.getTemperatureMax())))));
            }
            // The hour strip is built from the full hourly list with the same unit and clock flags
            // and gets this adapter as a listener. No click listener is passed.
            HourViewAdapter hourViewAdapter = new HourViewAdapter(context,
                    hourDatas, timeZoneOffset, isFahrenheit, is12Hour, null, this);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            holder.hourList.setLayoutManager(layoutManager);
            holder.hourList.setItemAnimator(new DefaultItemAnimator());
            holder.hourList.setAdapter(hourViewAdapter);
            hourViewAdapter.notifyDataSetChanged();

            DailyTemperatureAdapter dailyAdapter =
                    new DailyTemperatureAdapter(context, dayDatas, timeZone, isFahrenheit, null, null);
            LinearLayoutManager dayLayoutManager = new LinearLayoutManager(
                    context, LinearLayoutManager.VERTICAL, false);
            holder.dayList.setLayoutManager(dayLayoutManager);
            holder.dayList.setItemAnimator(new DefaultItemAnimator());
            // Nested scrolling lets the vertical day list scroll inside the page. On API 23 and
            // above the list also gets a minimum height of 600 pixels.
            holder.dayList.setNestedScrollingEnabled(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.dayList.setMinimumHeight(600);
            }
            holder.dayList.setAdapter(dailyAdapter);
            dailyAdapter.notifyDataSetChanged();

        }

    }

    /**
     * Binds the lock page and caches its clock views for onTimeTick. The clock, unlock bar and
     * buttons are set up before the weather check, so unlocking and settings work even without
     * weather. Any exception is logged and leaves the page partly bound.
     */
    private void bindLockViews(View v, final ViewHolder holder) {
        try {
            boolean isFahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey
                    ("KEY_FAHRENHEIT_TEMPERATURE", context));
            boolean is12Hour = Boolean.parseBoolean(PreferenceHelper.getStringKey
                    ("KEY_FORMAT_TIME_12H", context));
            holder.leftLayout = (LinearLayout) v.findViewById(R.id.ll_native_lock_left);
            holder.summaryText = (TextView) v.findViewById(R.id.tv_summary_lock);
            holder.tempUnitText = (TextView) v.findViewById(R.id.tv_type_temperate_lock);
            holder.hourText = (TextView) v.findViewById(R.id.tv_time_hour_lock);
            holder.ampmHomeText = (TextView) v.findViewById(R.id.tv_type_time_lock_home);
            holder.dayText = (TextView) v.findViewById(R.id.tv_time_day_lock);
            holder.homeTempText = (TextView) v.findViewById(R.id.tv_temperature_lock);
            holder.homeMaxTempText = (TextView) v.findViewById(R.id.tv_temperature_max_lock);
            holder.homeMinTempText = (TextView) v.findViewById(R.id.tv_temperature_min_lock);
            holder.homeWindSpeedText = (TextView) v.findViewById(R.id.tv_wind_speed);
            holder.weatherThumbnail = (ImageView) v.findViewById(R.id.iv_thumbnail_weather);
            holder.homeHourList = (RecyclerView) v.findViewById(R.id.rv_hour_weather);
            holder.settingsButton = (ImageView) v.findViewById(R.id.iv_setting_lock);
            holder.cameraButton = (ImageView) v.findViewById(R.id.iv_camera_lock);
            holder.addressText = (TextView) v.findViewById(R.id.tv_address_lock);
            holder.unlockBar = (UnlockBar) v.findViewById(R.id.iv_unlock);

            // These become the views onTimeTick writes each minute. Binding page 0 again replaces
            // them with the new page's views.
            timeText = holder.hourText;
            ampmText = holder.ampmHomeText;

            holder.unlockBar.reset();
            // Fills the clock at once instead of waiting up to a minute for the first tick.
            onTimeTick();
            // Finishing the unlock gesture asks the host to close the lock screen, if a host
            // listener was given.
            holder.unlockBar.setOnUnlockListener(new UnlockBar.UnlockListener() {
                @Override
                public void onUnlock() {
                    if (unlockListener != null) {
                        unlockListener.closeLockScreen();
                    }
                }
            });
            // The call first asks the host to lock pager touches. Returning false then lets the
            // bar still handle the drag itself.
            holder.unlockBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    unlockListener.requestPagerTouchLock();
                    return false;
                }
            });
            // Reports the click, then opens the settings dialog tied to this page's holder.
            holder.settingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    clickListener.onItemClick(v, true);
                    showSettingsDialog(holder, v);
                }
            });
            holder.cameraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onItemClick(v, true);
                }
            });

            // Weather fields are filled only when data is present, and the clock stays live either
            // way.
            if (weather != null) {
                final Currently currently = weather.getCurrently();
                final DataDay dailyData = weather.getDaily().getData().get(0);
                holder.unlockBar.setContentDescription("Gif");
                holder.addressText.setText(locationName);
                holder.dayText.setText(TimeFormatter.getCurrentDate(context));
                holder.summaryText.setText(WeatherUtils.translateSummary(currently.getSummary(), context));
                holder.weatherThumbnail.setImageResource(WeatherUtils.getWeatherIcon(currently.getIcon()));
                onTimeTick();
                // Wind unit 0 converts to km/h, 1 shows the stored value with " mi/h", and
                // anything else converts to m/s.
                int unit = PreferenceHelper.getIntSPR("key_wind_speed_unit", context, 0);
                if (unit == 0) {
                    holder.homeWindSpeedText.setText(
                            Math.round(WeatherUtils.toKilometersPerHour(currently.getWindSpeed())) + context.getString(R.string.distance_km));
                } else if (unit == 1) {
                    holder.homeWindSpeedText.setText((Math.round((currently.getWindSpeed()))) + " mi/h");
                } else {
                    holder.homeWindSpeedText.setText(Math.round((
                            WeatherUtils.toMetersPerSecond(currently.getWindSpeed()))) +
                            " " + context.getString(R.string.distance_mpers));
                }
                if (isFahrenheit) {
                    holder.homeTempText.setText((
                            "" + Math.round((currently.getTemperature()))));
                    holder.homeMinTempText.setText((context.getString(R.string.max_temperature) +
                            Math.round(dailyData.getTemperatureMax())));
                    holder.homeMaxTempText.setText((context.getString(R.string.min_temperature) +
                            Math.round(dailyData.getTemperatureMin())));
                    holder.tempUnitText.setText("f");
                } else {
                    holder.tempUnitText.setText("c");
                    // Same padding rule as the detailed page: 3 °C shows as "03".
                    if (Math.round(WeatherUtils.toCelsius(currently.getTemperature())) < 10
                            && Math.round(WeatherUtils.toCelsius(currently.getTemperature())) > 0) {
                        holder.homeTempText.setText(("0" +
                                Math.round(WeatherUtils.toCelsius(currently.getTemperature()))));
                    } else {
                        holder.homeTempText.setText(("" +
                                Math.round(WeatherUtils.toCelsius(currently.getTemperature()))));
                    }
                    holder.homeMinTempText.setText(context.getString
                            (R.string.max_temperature) +
                            Math.round((WeatherUtils.toCelsius(dailyData.getTemperatureMax()))));
                    holder.homeMaxTempText.setText(context.getString
                            (R.string.min_temperature) +
                            Math.round((WeatherUtils.toCelsius(dailyData.getTemperatureMin()))));
                }

                // The lock page's hour strip uses the same settings and listener as the detailed
                // page's strip.
                final ArrayList<DataHour> hourDatas = weather.getHourly().getData();
                HourViewAdapter hourViewAdapter = new HourViewAdapter(context, hourDatas, timeZoneOffset,
                        isFahrenheit, is12Hour, null, this);
                LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                holder.homeHourList.setLayoutManager(layoutManager);
                holder.homeHourList.setItemAnimator(new DefaultItemAnimator());
                holder.homeHourList.setAdapter(hourViewAdapter);
                hourViewAdapter.notifyDataSetChanged();


            }
        } catch (Exception exception) {
            DebugLog.loge(exception);
        }
    }

    /**
     * Builds the dialog once per holder and reuses it on later clicks. The view argument is only
     * overwritten by the inflated layout. Each time the dialog is shown, both toggles are reloaded
     * from preferences and their listeners are attached again.
     */
    private void showSettingsDialog(final ViewHolder holder, View view) {
        if (holder.settingsDialog == null) {
            holder.settingsDialog = new Dialog(context);
            holder.settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable
                    (android.graphics.Color.TRANSPARENT));
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.dialog_rename, null);
            // A window feature must be requested before content is set, so this call comes before
            // setContentView.
            holder.settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // The context is a Service with no activity window, so the dialog needs a system alert
            // window type in order to be shown.
            holder.settingsDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            holder.settingsDialog.setContentView(view);
            holder.settingsDialog.setCancelable(true);
            WeatherUtils.setDialogSize(context, view, 90, -1);
        }

        ToggleButton lockButton = (ToggleButton) holder.settingsDialog.findViewById(R.id.tg_lock_screen_menu);
        ToggleButton notiButton = (ToggleButton) holder.settingsDialog.findViewById(R.id.tg_notifi_screen_menu);
        TextView doneButton = (TextView) holder.settingsDialog.findViewById(R.id.tvDoneLock);

        notiButton.setChecked(Boolean.parseBoolean(PreferenceHelper
                .getStringKey("KEY_DAILY_NOTIFICATION", context)));
        lockButton.setChecked(preferences.getBooleanSPR("KEY_LOCK_SCREEN", context));
        // When notifications are disabled at system level, the notification toggle ignores taps.
        // Its listener also checks again and shows a hint instead of changing alarms.
        if (notificationHelper.areNotificationsEnabled()) {
            notiButton.setClickable(true);
        } else {
            notiButton.setClickable(false);
        }
        // The lock toggle starts or stops the lock-screen service and stores the choice under
        // KEY_LOCK_SCREEN.
        lockButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    startLockService();
                    preferences.saveBooleanSPR("KEY_LOCK_SCREEN", true, context);
                } else {
                    stopLockService();
                    preferences.saveBooleanSPR("KEY_LOCK_SCREEN", false, context);
                }
            }
        });
        // Daily notifications are stored as the strings "true" and "false", which matches how the
        // value is read above.
        notiButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (notificationHelper.areNotificationsEnabled()) {
                    if (isChecked) {
                        scheduleAlarms();
                        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", context);
                    } else {
                        cancelAlarms();
                        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "false", context);
                    }
                } else {
                    Toast.makeText(context, R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                }
            }
        });
        // Done reports the click with false, closes the dialog and then sends the unlock
        // broadcast, in that order.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onItemClick(view, false);
                holder.settingsDialog.dismiss();
                sendUnlockBroadcast();
            }
        });

        holder.settingsDialog.show();
    }

    private void startLockService() {
        context.startService(new Intent(context, ServiceLockScreen.class));
    }

    private void stopLockService() {
        context.stopService(new Intent(context, ServiceLockScreen.class));
    }

    /**
     * Sends the app-specific unlock action with no extras.
     */
    private void sendUnlockBroadcast() {
        context.sendBroadcast(new Intent("com.alriro.weather.forecast.live.wallpaper.unlock"));
    }

    /**
     * Location and temperature-unit callbacks do nothing here. Pages show new values only after
     * they are rebuilt, because binding reads everything at that time.
     */
    @Override
    public void onLocationListChanged() {
    }

    @Override
    public void onLocationChanged() {
    }

    @Override
    public void onTemperatureUnitChanged() {
    }

    /**
     * Removes the page view and also unregisters the adapter from all three setting listeners.
     * Registration happens only in the constructor, so after the first page is destroyed no more
     * setting callbacks arrive.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        WeatherConstants.TemperatureUnitSetting.unregister(this);
        WeatherConstants.DistanceUnitSetting.unregister(this);
        WeatherConstants.TimeFormatSetting.unregister(this);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        // Fixed at two pages: the lock page and the detailed page.
        return 2;
    }

    /**
     * Has no methods; the adapter only stores the instance it is given.
     */
    public interface Callback {

    }

    /**
     * One holder type serves both pages, and each bind method fills only its own subset, leaving
     * the other page's fields null. A new holder is created per instantiateItem call and stays
     * alive through the listeners that capture it, which is how the settings dialog stays cached.
     */
    private class ViewHolder {
        LinearLayout leftLayout;
        LinearLayout lockTopLayout;
        LinearLayout lockBottomLayout;
        TextView tempText;
        TextView tempUnitText;
        TextView maxTempText;
        TextView minTempText;
        TextView sunriseText;
        TextView sunsetText;
        TextView windText;
        TextView humidityText;
        TextView windSpeedText;
        TextView precipText;
        TextView dewPointText;
        TextView windChillText;
        TextView cloudCoverText;
        TextView pressureText;
        TextView summaryText;
        ImageView precipIcon;
        ImageView weatherIcon;
        ImageView shareButton;
        ImageView rateButton;
        RecyclerView hourList;
        RecyclerView dayList;
        TextView nameText;
        UnlockBar unlockBar;
        TextView hourText;
        TextView ampmHomeText;
        TextView dayText;
        TextView homeTempText;
        TextView homeMaxTempText;
        TextView homeMinTempText;
        TextView homeWindSpeedText;
        TextView addressText;
        RecyclerView homeHourList;
        ImageView weatherThumbnail;
        ImageView settingsButton;
        ImageView cameraButton;
        /**
         * Created on first use by showSettingsDialog and reused while this holder lives.
         */
        private Dialog settingsDialog;
    }

    /**
     * All three alarms share one random minute from 55 to 59 and one random second from 0 to 59.
     * For example, nextInt(5) returning 2 and nextInt(60) returning 30 gives 5:57:30, 11:57:30 and
     * 17:57:30.
     */
    private void scheduleAlarms() {
        Random rand = new Random();
        int minuteOffset = rand.nextInt(5);
        int secondOffset = rand.nextInt(60);
        int minute = 59 - minuteOffset;

        // Request codes 111, 112 and 113 keep the three PendingIntents distinct, and cancelAlarms
        // must use the same codes.
        scheduleAlarm(111, 5, minute, secondOffset);   //5 o'clock
        scheduleAlarm(112, 11, minute, secondOffset);  //11 o'clock
        scheduleAlarm(113, 17, minute, secondOffset);  //17 o'clock
    }

    /**
     * Schedules one daily repeating wake-up alarm that starts AlarmService with the slot's hour in
     * the HOUR_OF_DAY extra. FLAG_CANCEL_CURRENT replaces any PendingIntent with the same request
     * code, so rescheduling a slot does not stack alarms.
     */
    private void scheduleAlarm(int requestCode, int hourOfDay, int minute, int second) {
        Intent alarmIntent = new Intent(context, AlarmService.class);
        alarmIntent.putExtra("HOUR_OF_DAY", hourOfDay);

        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(context,
                requestCode, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // The calendar is today at the chosen time, with milliseconds carried over from now. If
        // that time has already passed, AlarmManager fires the first alarm right away and then
        // once a day.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);

        // On API 19 and above, setRepeating is inexact, so delivery can drift from the set time.
        manager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    /**
     * Rebuilds PendingIntents with the same request codes and the same AlarmService target. Extras
     * are not part of intent matching, so the bare intent still identifies each scheduled alarm.
     */
    private void cancelAlarms() {
        Intent alarmIntent = new Intent(context, AlarmService.class);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.cancel(PendingIntent.getService(context,
                111, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT));
        manager.cancel(PendingIntent.getService(context,
                112, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT));
        manager.cancel(PendingIntent.getService(context,
                113, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT));
    }

    @Override
    public void onTimeTick() {
        try {
            if (timeText != null && ampmText != null) {
                if (!Boolean.parseBoolean(PreferenceHelper.getStringKey
                        ("KEY_FORMAT_TIME_12H", context))) {
                    String hour = UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm");
                    timeText.setText(hour);
                    ampmText.setText("");
                } else {
                    String hour = UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm");
                    String ampm = UtilsLib.getDateTime(System.currentTimeMillis(), "a");
                    timeText.setText(hour);
                    ampmText.setText(ampm);
                }
            }
        } catch (Exception e) {
            DebugLog.loge(e);

        }
    }
}
