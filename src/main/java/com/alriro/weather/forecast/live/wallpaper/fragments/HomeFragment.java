/*
 * Shows the current weather, hourly and daily forecasts, a temperature chart, a sun-progress dial
 * and a radar web page for one address, as one page in the activity's pager. updateAddress either
 * fills ad slots or starts CachedWeatherTask, which reads stored weather keyed by a "lat,lng"
 * string. Missing or stale data goes to fetchWeatherForLocation, whose LocationWeatherTask asks
 * WeatherRequest for fresh data. onSuccess hands the response to WeatherFetchTask, which parses,
 * stores and then calls displayWeather. displayWeather fills the shared fields weatherEntity,
 * currently, today, hourlyData, dailyData, timezone and timeOffset, which the unit-change hooks
 * and click handlers later read back.
 */
package com.alriro.weather.forecast.live.wallpaper.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.alriro.weather.forecast.live.wallpaper.BuildFlags;
import com.alriro.weather.forecast.live.wallpaper.MainActivity;
import com.alriro.weather.forecast.live.wallpaper.R;
import com.alriro.weather.forecast.live.wallpaper.adapters.DailyChartAdapter;
import com.alriro.weather.forecast.live.wallpaper.adapters.DailyForecastAdapter;
import com.alriro.weather.forecast.live.wallpaper.adapters.HourlyAdapter;
import com.alriro.weather.forecast.live.wallpaper.custom.ChartMarkerView;
import com.alriro.weather.forecast.live.wallpaper.custom.view.CircularSeekBar;
import com.alriro.weather.forecast.live.wallpaper.database.ApplicationModules;
import com.alriro.weather.forecast.live.wallpaper.database.Preference;
import com.alriro.weather.forecast.live.wallpaper.database.PreferenceHelper;
import com.alriro.weather.forecast.live.wallpaper.models.BarChartItem;
import com.alriro.weather.forecast.live.wallpaper.models.location.Address;
import com.alriro.weather.forecast.live.wallpaper.models.weather.Currently;
import com.alriro.weather.forecast.live.wallpaper.models.weather.DataDay;
import com.alriro.weather.forecast.live.wallpaper.models.weather.DataHour;
import com.alriro.weather.forecast.live.wallpaper.models.weather.WeatherEntity;
import com.alriro.weather.forecast.live.wallpaper.network.RequestType;
import com.alriro.weather.forecast.live.wallpaper.network.WeatherRequest;
import com.alriro.weather.forecast.live.wallpaper.util.AdHelper;
import com.alriro.weather.forecast.live.wallpaper.util.ShareHelper;
import com.alriro.weather.forecast.live.wallpaper.util.TimeFormatter;
import com.alriro.weather.forecast.live.wallpaper.util.WeatherUtils;
import com.alriro.weather.forecast.live.wallpaper.util.radar.RadarHelper;
import com.alriro.weather.forecast.live.wallpaper.weather.ClickListener;
import com.alriro.weather.forecast.live.wallpaper.weather.ItemTouchListener;
import com.alriro.weather.forecast.live.wallpaper.weather.ForecastItemListener;
import com.alriro.weather.forecast.live.wallpaper.weather.WeatherConstants;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

/**
 * Acts as its own listener for pull-to-refresh, view clicks and adapter item clicks and touches.
 * It also receives network results through the onSuccess, onFailure and onErrorResponse overrides,
 * because onCreateView builds its WeatherRequest with this fragment as the callback.
 */
public class HomeFragment extends WeatherBaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener,
        ForecastItemListener,
        ClickListener
        , ItemTouchListener {
    /**
     * Static, so it is shared by every instance. onCreateView overwrites it from a string resource
     * with the "{rain}" placeholder removed, and displayWeather puts it on the precipitation
     * label.
     */
    public static String rainChanceText = "Chance of Rain";
    public static String snowChanceText = "Chance of Snow";
    private View rootView;
    private TextView summaryText;
    /**
     * The model fields start as empty objects rather than null, so the update hooks that read
     * currently and today before any weather has been shown get an empty model and not a
     * NullPointerException on the field itself.
     */
    private Address address = new Address();
    private Currently currently = new Currently();
    private DataDay today = new DataDay();
    private ArrayList<DataHour> hourlyData = new ArrayList<>();
    private ArrayList<DataDay> dailyData = new ArrayList<>();
    private boolean destroyed = false;
    private ImageView weatherIconHome;
    private TextView temperatureText;
    private TextView temperatureUnitText;
    private TextView dateText;
    private TextView hourText;
    private TextView maxTempText;
    private TextView minTempText;
    private TextView windSpeedText;
    private TextView windText;
    private TextView speedText;
    private ImageView precipTypeIcon;

    private RecyclerView dailyRecycler;
    private RecyclerView hourlyRecycler;
    private RecyclerView dailyChartRecycler;

    private TextView humidityText;
    private TextView precipitationText;
    private TextView uvIndexText;
    private TextView precipProbabilityText;
    private TextView apparentTempText;
    private TextView sunriseText;
    private TextView sunsetText;
    private TextView dewPointText;
    private TextView cloudCoverText;
    private TextView pressureText;

    private WeatherRequest weatherRequester;
    private HourlyAdapter hourlyAdapter;
    private DailyForecastAdapter dailyAdapter;
    private LineChart hourlyChart;
    /**
     * Taken from the entity in displayWeather and passed on to the daily adapter and the detail
     * fragments. updateSunTimes treats a non-null value as a sign that weather has been displayed.
     */
    private String timezone;
    private WeatherEntity weatherEntity;
    /**
     * Offset in milliseconds handed to every TimeFormatter call. displayWeather derives it from
     * the entity's offset in hours, so "5.5" gives 5.5 × 3600000 = 19800000. When saveToDatabase
     * is set, it is replaced by the device zone's offset.
     */
    private int timeOffset = 0;
    private SwipeRefreshLayout swipeRefresh;
    private ScrollView weatherScroll;
    /**
     * Held in a field so displayWeather can remove and re-add this exact instance. Pull-to-refresh
     * is enabled only while the scroll view sits at scrollY 0, so dragging inside scrolled content
     * scrolls instead of refreshing.
     */
    private final ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            if (weatherScroll.getScrollY() == 0)
                swipeRefresh.setEnabled(true);
            else
                swipeRefresh.setEnabled(false);
        }
    };
    private ImageView rateButton, shareButton;
    /**
     * Both task references are kept so that starting a new lookup can first cancel the previous
     * one. A cancelled AsyncTask does not run onPostExecute, so a stale result is never displayed.
     */
    LocationWeatherTask locationTask;
    CachedWeatherTask cachedWeatherTask;
    private ScrollView adsScroll;
    private LinearLayout nativeAdLayout;
    private LinearLayout adViewBottomLayout;
    private LinearLayout nativeAdBottomLayout;
    private LinearLayout nativeHomeLayout;
    private RelativeLayout adsContainer;
    private LinearLayout adsTwoLayout;
    private LinearLayout homeWeatherLayout;
    private LinearLayout clickLocationLayout;
    private LinearLayout radarMapLayout;
    /**
     * Read from the "IsPageCount" argument. Pages with an index of 4 or more hide the radar frame
     * in onCreateView and never start showRadarMap.
     */
    int pageIndex = 0;
    private LinearLayout websiteLayout,
            radarAddressLayout;
    private ProgressBar radarProgressBar;
    private TextView radarLabel;
    private TextView radarOverlayText;
    private FrameLayout radarMapFrame;
    private ImageView fakeRadarImage;
    /**
     * Set by updateAddress. When true, displayWeather stores each displayed entity under
     * "KEY_ADD_DATABASE_WEATHER" and replaces timeOffset with the device zone offset saved under
     * "KEY_HOME_ADDRESS_OFFSET".
     */
    private boolean saveToDatabase;
    /**
     * These two flags guard the radar. radarLoading turns on when a WebView load starts, and
     * radarLoaded turns on once the page finishes. The timeout and onDestroy set both back to
     * false. While either is true, displayWeather and setUserVisibleHint do not start another
     * load.
     */
    private boolean radarLoaded = false;
    private boolean radarLoading = false;
    private ImageView mapTypeSwitch;
    private TextView tempUnitText;

    private TextView currentTimeText;
    private CircularSeekBar sunProgressBar;
    private TextView windSpeedTopText;
    private TextView typeTimeText;

    private TextView minTempTopText;
    private TextView maxTempTopText;
    private TextView sunriseTopText;
    TextView precipLabel;
    private TextView sunsetTopText;
    private TextView humidityBottomText;
    private WebView radarWebView;
    private ImageView radarAddressButton;
    /**
     * Created lazily by the first caller on the UI thread. resetRadarTimeout and onPageFinished
     * both use it to post or cancel radarTimeoutRunnable.
     */
    private Handler radarHandler;

    /**
     * Packs the arguments that onCreateView reads back under "Address" and "IsPageCount".
     * putSerializable requires Address to be Serializable.
     */
    public static HomeFragment newInstance(Address address, boolean hasData, int pageIndex) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putBoolean("Load", hasData);
        args.putSerializable("Address", address);
        args.putInt("IsPageCount", pageIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        // Must run before the lines below, which use radarMapFrame, radarLabel and radarMapLayout
        // found by bindViews.
        bindViews();
        // The activity's shared ad container is hidden when more than three addresses are saved
        // and shown otherwise, including when the list is null. updateAddress repeats this check.
        List<Address> list = Preference.getAddressList(getContext());
        if (list != null && list.size() > 3) {
            mainActivity.getAdContainer().setVisibility(GONE);
        } else {
            mainActivity.getAdContainer().setVisibility(VISIBLE);
        }
        // Must run before the pageIndex check below, which reads the same arguments bundle.
        address = (Address) getArguments().getSerializable("Address");
        pageIndex = getArguments().getInt("IsPageCount");
        // For later pages, the radar frame is hidden and only an underlined italic "Radar" label
        // stays. Its layout gets margins of 10 and 20 pixels, because LayoutParams margins are in
        // pixels. Any layout error is printed so that view creation still completes.
        if (pageIndex >= 4) {
            try {
                radarMapFrame.setVisibility(GONE);
                radarLabel.setText(Html.fromHtml("<u><i>Radar</i></u>"));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(10, 20, 10, 20);
                radarMapLayout.setLayoutParams(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        weatherRequester = new WeatherRequest(this);
        TextView tvRainChanceExplain = (TextView) rootView.findViewById(R.id.tvRainChanceExplain);
        TextView tvSnowChanceExplain = (TextView) rootView.findViewById(R.id.tvSnowChanceExplain);
        // Both static texts are refreshed from resources on every view creation. The placeholder
        // token is stripped before the text is shown in the explanation views and on the
        // precipitation label.
        rainChanceText = getString(R.string.ChanceRain);
        snowChanceText = getString(R.string.ChanceSnow);
        if (rainChanceText != null && tvRainChanceExplain != null) {
            rainChanceText = rainChanceText.replace("{rain}", "");
            tvRainChanceExplain.setText(rainChanceText);
        }
        if (snowChanceText != null && tvSnowChanceExplain != null) {
            snowChanceText = snowChanceText.replace("{snow}", "");
            tvSnowChanceExplain.setText(snowChanceText);
        }

        return rootView;
    }

    /**
     * Switches the page to a new address. Ad-flagged addresses hide the weather layout and fill
     * both ad slots. Otherwise a cache lookup keyed by "lat,lng" starts, so latitude 10.5 and
     * longitude -3.25 give "10.5,-3.25". Any earlier lookup is cancelled first, so only the newest
     * address's result reaches onCachedWeatherLoaded.
     */
    public void updateAddress(Address addr, boolean saveToDB) {
        address = addr;
        saveToDatabase = saveToDB;
        boolean isAdsView = address.isAdView();
        assert mainActivity != null;
        List<Address> list = Preference.getAddressList(getContext());
        if (list != null && list.size() > 3) {
            mainActivity.getAdContainer().setVisibility(GONE);
        } else {
            mainActivity.getAdContainer().setVisibility(VISIBLE);
        }
        // A current-location address with no formatted text gets the localized "current location"
        // label before it is used as the activity title and later in bundles.
        if ((address.getFormatted_address() == null || address.getFormatted_address().isEmpty()) && address.isCurrentAddress) {
            address.setFormatted_address(getString(R.string.txt_current_location));
        }
        mainActivity.setTitleText(address.getFormatted_address());
        if (isAdsView) {
            homeWeatherLayout.setVisibility(GONE);
            adsContainer.setVisibility(VISIBLE);
            AdHelper.showAdInContainer(adsTwoLayout, WeatherConstants.middleBanner);
            AdHelper.showAdInContainer(nativeHomeLayout, WeatherConstants.pageBanner);
            // Resets the visible scroll view to the top so that a reused page does not open at an
            // old scroll position.
            adsScroll.fullScroll(View.FOCUS_UP);
        } else {
            homeWeatherLayout.setVisibility(View.VISIBLE);
            adsContainer.setVisibility(GONE);
            weatherScroll.fullScroll(View.FOCUS_UP);
            if (address != null && address.getGeometry() != null) {
                String lat = address.getGeometry().getLocation().getLat() + "" +
                        "," + address.getGeometry().getLocation().getLng(); // coordinates
                if (cachedWeatherTask != null) {
                    cachedWeatherTask.cancel(true);
                }
                cachedWeatherTask = new CachedWeatherTask(getContext(), lat);
                cachedWeatherTask.execute("");
            }
        }
    }

    /**
     * Runs only when adsEnabled is set and the device is online. Ad-flagged pages refill both ad
     * slots, and weather pages fill only the bottom slot.
     */
    public void refreshAdsIfOnline() {
        if (BuildFlags.adsEnabled) {
            if (UtilsLib.isNetworkConnect(getContext())) {
                if (address.isAdView()) {
                    homeWeatherLayout.setVisibility(GONE);
                    adsContainer.setVisibility(VISIBLE);
                    AdHelper.showAdInContainer(nativeHomeLayout, WeatherConstants.pageBanner);
                    AdHelper.showAdInContainer(adsTwoLayout, WeatherConstants.middleBanner);
                    adsScroll.fullScroll(View.FOCUS_UP);
                } else {
                    AdHelper.showAdInContainer(adViewBottomLayout, WeatherConstants.middleBanner);
                }
            }
        }
    }
    /**
     * Needs geometry and a location on the address, otherwise it does nothing. The key string puts
     * latitude first, while the task constructor takes longitude before latitude. Any exception
     * while starting the task is ignored.
     */
    private void fetchWeatherForLocation() {
        if (address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {
            double longitude = address.getGeometry().getLocation().getLng();
            double latitude = address.getGeometry().getLocation().getLat();
            DebugLog.loge("\nlatitude, longitude: " + latitude + "," + longitude);
            try {
                if (locationTask != null) {
                    locationTask.cancel(true);
                }
                String lat = latitude + "," + longitude;
                locationTask = new LocationWeatherTask(getContext(), lat, longitude, latitude);
                locationTask.execute("");
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onRefresh() {
        swipeRefresh.setRefreshing(true);
        fetchWeatherForLocation();
        mainActivity.setLocationClickable(true);
    }

    /**
     * Looks up every view once per inflation and wires the listeners. It must run before any
     * display method, since they all use these fields without null checks.
     */
    public void bindViews() {
        clickLocationLayout = (LinearLayout) rootView.findViewById(R.id.ll_click_location);
        clickLocationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.openMyLocation();
            }
        });
        nativeHomeLayout = (LinearLayout) rootView.findViewById(R.id.ll_native_home_page);
        adsTwoLayout = (LinearLayout) rootView.findViewById(R.id.ll_ads_two);
        nativeAdLayout = (LinearLayout) rootView.findViewById(R.id.ll_native_adview);
        adViewBottomLayout = (LinearLayout) rootView.findViewById(R.id.ll_AdView_Botton);
        nativeAdBottomLayout = (LinearLayout) rootView.findViewById(R.id.ll_native_adview_bottom);
        homeWeatherLayout = (LinearLayout) rootView.findViewById(R.id.ll_home_weather);
        adsContainer = (RelativeLayout) rootView.findViewById(R.id.ll_adsview);
        homeWeatherLayout.setVisibility(View.VISIBLE);
        websiteLayout = (LinearLayout) rootView.findViewById(R.id.ll_website);
        radarAddressLayout = (LinearLayout) rootView.findViewById(R.id.web_radar_address);
        radarMapLayout = (LinearLayout) rootView.findViewById(R.id.ll_bg_map);
        radarMapFrame = (FrameLayout) rootView.findViewById(R.id.fr_radar_map);
        radarLabel = (TextView) rootView.findViewById(R.id.tv_radar);
        // On API 19 only, the radar area is hidden and skipRadar is set, so neither displayWeather
        // nor setUserVisibleHint ever calls showRadarMap on that version.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            radarMapLayout.setVisibility(GONE);
            skipRadar = true;
        }
        fakeRadarImage = (ImageView) rootView.findViewById(R.id.iv_fake_radar_map);
        radarProgressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar_radar);
        radarAddressButton = (ImageView) rootView.findViewById(R.id.btn_radar_address);
        hourlyChart = (LineChart) rootView.findViewById(R.id.line_chart_hourly);
        dailyChartRecycler = (RecyclerView) rootView.findViewById(R.id.rvChartDaily);
        radarOverlayText = (TextView) rootView.findViewById(R.id.tv_overlay_web_radar);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.red_strip);
        weatherScroll = (ScrollView) rootView.findViewById(R.id.scrollWeather);
        adsScroll = (ScrollView) rootView.findViewById(R.id.scroll_page_ads);
        assert this.mainActivity != null;

        typeTimeText = (TextView) rootView.findViewById(R.id.tv_type_time);
        dateText = (TextView) rootView.findViewById(R.id.tvDate);
        hourText = (TextView) rootView.findViewById(R.id.tvHour);
        temperatureText = (TextView) rootView.findViewById(R.id.tvTemperature);
        temperatureUnitText = (TextView) rootView.findViewById(R.id.tvTypeTemperature);
        maxTempText = (TextView) rootView.findViewById(R.id.tvMaxTemperature);
        minTempText = (TextView) rootView.findViewById(R.id.tvMinTemperature);
        windSpeedText = (TextView) rootView.findViewById(R.id.tvWindSpeed);
        windText = (TextView) rootView.findViewById(R.id.tvWind);
        speedText = (TextView) rootView.findViewById(R.id.tvSpeed);
        summaryText = (TextView) rootView.findViewById(R.id.tvSummary);
        precipTypeIcon = (ImageView) rootView.findViewById(R.id.ivPrecipType);

        rateButton = (ImageView) rootView.findViewById(R.id.iv_rate_home);
        shareButton = (ImageView) rootView.findViewById(R.id.iv_share_home);
        humidityText = (TextView) rootView.findViewById(R.id.tvHumidity);
        humidityBottomText = (TextView) rootView.findViewById(R.id.tvHumidity_bot);
        precipitationText = (TextView) rootView.findViewById(R.id.tvPrecipitation);
        uvIndexText = (TextView) rootView.findViewById(R.id.tvUvIndex);
        precipProbabilityText = (TextView) rootView.findViewById(R.id.tvPreciProbability);
        apparentTempText = (TextView) rootView.findViewById(R.id.tvWillHome);
        sunriseText = (TextView) rootView.findViewById(R.id.tvSunrise);
        dewPointText = (TextView) rootView.findViewById(R.id.tvDewPoint);
        mapTypeSwitch = (ImageView) rootView.findViewById(R.id.switch_map_type);
        TextView lblDewPoint = (TextView) rootView.findViewById(R.id.lbDewPoint);
        lblDewPoint.setText(getContext().getString(R.string.DewPoint) + ":");
        cloudCoverText = (TextView) rootView.findViewById(R.id.tvCloudCover);
        pressureText = (TextView) rootView.findViewById(R.id.tvPressure);
        sunsetText = (TextView) rootView.findViewById(R.id.tvSunset);
        weatherIconHome = (ImageView) rootView.findViewById(R.id.ivWeatherHome);

        dailyRecycler = (RecyclerView) rootView.findViewById(R.id.rvDay);
        hourlyRecycler = (RecyclerView) rootView.findViewById(R.id.rvHour);
        TextView llMoreHour = (TextView) rootView.findViewById(R.id.llMoreHour);
        TextView llMoreDay = (TextView) rootView.findViewById(R.id.llMoreDay);

        sunriseTopText = (TextView) rootView.findViewById(R.id.tv_sunrise_top);
        sunsetTopText = (TextView) rootView.findViewById(R.id.tv_sunset_top);
        minTempTopText = (TextView) rootView.findViewById(R.id.min_temp_top);
        maxTempTopText = (TextView) rootView.findViewById(R.id.max_temp_top);
        tempUnitText = (TextView) rootView.findViewById(R.id.current_temp_unit_symbol);
        currentTimeText = (TextView) rootView.findViewById(R.id.current_time_top);
        sunProgressBar = (CircularSeekBar) rootView.findViewById(R.id.sun_progress);
        windSpeedTopText = (TextView) rootView.findViewById(R.id.wind_speed);
        final FrameLayout layoutParent = (FrameLayout) rootView.findViewById(R.id.layout_parent);
        ViewTreeObserver vto = layoutParent.getViewTreeObserver();
        // keep the parent layout square: height follows the measured width
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first callback, so the height is set once
                // from the first measured width. Later width changes do not resize the layout.
                layoutParent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int width = layoutParent.getMeasuredWidth();
                int height = layoutParent.getMeasuredHeight();
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutParent.getLayoutParams();
                // A measured width of 1080 px gives a height of 1080 px. The cast requires the
                // parent of this frame to be a LinearLayout.
                params.height = width;
                layoutParent.setLayoutParams(params);
            }
        });

        // All three in-page ad slots start hidden. refreshAdsIfOnline later hands the bottom slot
        // to AdHelper.
        nativeAdLayout.setVisibility(GONE);
        nativeAdBottomLayout.setVisibility(GONE);
        adViewBottomLayout.setVisibility(GONE);

        radarProgressBar.setVisibility(View.GONE);
        radarAddressLayout.setBackgroundColor(Color.TRANSPARENT);
        // All of these views share the one onClick below, which dispatches on the view id.
        radarMapLayout.setOnClickListener(this);
        llMoreHour.setOnClickListener(this);
        llMoreDay.setOnClickListener(this);
        hourlyRecycler.setOnClickListener(this);
        dailyRecycler.setOnClickListener(this);

        dailyRecycler.setOnClickListener(this);
        radarLabel.setOnClickListener(this);
        radarAddressButton.setOnClickListener(this);
        radarOverlayText.setOnClickListener(this);
        weatherScroll.fullScroll(View.FOCUS_UP);
        adsScroll.fullScroll(View.FOCUS_UP);
        // Returning false leaves the touch to the scroll view itself. displayWeather later
        // replaces this listener with its own.
        weatherScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                swipeRefresh.requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });

        // A second scroll listener with the same top-only rule as scrollListener. It is added once
        // per bindViews and is never removed.
        weatherScroll.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (weatherScroll.getScrollY() == 0) {
                    swipeRefresh.setEnabled(true);
                } else {
                    swipeRefresh.setEnabled(false);
                }
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareHelper.shareApp(getActivity());
            }
        });
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper.rateApp(getContext());
            }
        });
        // Appends the device language code, such as "de", to a fixed address and opens it with
        // ACTION_VIEW.
        websiteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String countryCode = Locale.getDefault().getLanguage();
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://website.example/" + countryCode));
                startActivity(browserIntent);
            }
        });
    }
    /**
     * Uses 16dp side margins in 12-hour mode and 7dp otherwise. setupHourlyList likewise uses
     * wider cells in 12-hour mode, 60dp instead of 50dp. The cast requires the chart's parent to
     * be a LinearLayout.
     */
    public void updateChartMargins() {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) hourlyChart.getLayoutParams();
            if(is12HourFormat()){
                params.leftMargin = UtilsLib.convertDPtoPixel(getContext(), 16);
                params.rightMargin = UtilsLib.convertDPtoPixel(getContext(), 16);
            } else {
                params.leftMargin = UtilsLib.convertDPtoPixel(getContext(), 7);
                params.rightMargin = UtilsLib.convertDPtoPixel(getContext(), 7);
            }
            hourlyChart.setLayoutParams(params);
    }


    private WeatherFetchTask weatherTask;

    @Override
    public void onSuccess(RequestType type, String content, String tag) {
        Log.e(getClass().getSimpleName(), "onSuccess: " + address.getFormatted_address());
        WeatherUtils.clearWidgetCache();
        swipeRefresh.setRefreshing(false);
        if (type.equals(RequestType.WEATHER_REQUEST)) {
            if (weatherTask != null) {
                weatherTask.cancel(true);
                weatherTask = null;
            }
            weatherTask = new WeatherFetchTask(content);
            weatherTask.execute("");
        }
        super.onSuccess(type, content, tag);
    }

    /**
     * Parses the response off the UI thread, stores it and updates the widgets, then displays it
     * on the UI thread in onPostExecute. The field holds the raw response body given to the
     * constructor.
     */
    private class WeatherFetchTask extends AsyncTask<String, Void, Boolean> {
        private WeatherEntity result = null;
        private String coordinates;

        @Override
        protected Boolean doInBackground(String... params) {
            return fetchWeather(params);
        }

        @Override
        protected void onPostExecute(Boolean hasData) {
            onWeatherFetched(hasData);
        }

        WeatherFetchTask(String content) {
            coordinates = content;
        }

        /**
         * Stamps the parsed entity with the address text and the current time. That time drives
         * the freshness checks: 30 minutes in CachedWeatherTask and 15 minutes in
         * LocationWeatherTask. A failed save is printed and skipped so the widgets and display
         * still update. The method returns true whether or not parsing succeeded.
         */
        protected Boolean fetchWeather(String... urls) {
            result = WeatherUtils.parseWeather(coordinates);
            if (result != null) {
                result.setAddressFormatted(address.getFormatted_address());
                result.setUpdatedTime(System.currentTimeMillis());
                if (address != null) {
                    try {
                        String lat = address.getGeometry().getLocation().getLat() + ""
                                + "," + address.getGeometry().getLocation().getLng(); // coordinates
                        ApplicationModules.getInstance().saveWeatherData(getContext(), lat, result);
                    } catch (Exception ignored) {
                        ignored.printStackTrace();
                    }
                }
                WeatherUtils.updateWidgets(getContext());
            }
            return true;
        }

        /**
         * A null result leaves the previous display untouched, but it still stops the spinner and
         * re-enables location clicks.
         */
        protected void onWeatherFetched(Boolean hasData) {
            if (result != null) displayWeather(result);
            swipeRefresh.setRefreshing(false);
            mainActivity.setLocationClickable(true);
        }
    }

    /**
     * Renders one entity into every view and stores it in the shared fields that the hooks and
     * click handlers read later. Because it overwrites weatherEntity, the check in
     * LocationWeatherTask will skip cached data after the first display.
     */
    private void displayWeather(WeatherEntity weather) {
        if (saveToDatabase)
            PreferenceHelper.saveObjectSPR(weather, "KEY_ADD_DATABASE_WEATHER", getContext());
        if (weather == null) return;
        DebugLog.loge("updateUI");
        weatherEntity = weather;
        try {
            // Converts the entity's hour offset to milliseconds, so "-3.5" gives -12600000. An
            // unparseable string leaves the previous timeOffset in place.
            String offset = weather.getOffset();
            timeOffset = (int) (Float.parseFloat(offset) * 3600000f);
        } catch (NumberFormatException ignored) {
        }
        weatherScroll.fullScroll(View.FOCUS_UP);
        adsScroll.fullScroll(View.FOCUS_UP);
        currently = weather.getCurrently();
        timezone = weather.getTimezone();
        if(saveToDatabase) {
            // Uses the device zone's raw offset, adding the DST savings while DST is active. A raw
            // offset of 3600000 plus savings of 3600000 gives 7200000. This value replaces the
            // location's own offset and is saved for reuse.
            int timezoneOffset = TimeZone.getDefault().getRawOffset();
            if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                timezoneOffset += TimeZone.getDefault().getDSTSavings();
            }
            if(timeOffset != timezoneOffset)
                timeOffset = timezoneOffset;
            PreferenceHelper.saveIntSPR("KEY_HOME_ADDRESS_OFFSET", timeOffset, getContext());
        }
        // Entity times are multiplied by 1000 before formatting, and timeOffset is passed
        // alongside. The date label joins the short weekday with the full date and time.
        dateText.setText(TimeFormatter.formatDate(currently.getTime() * 1000, timeOffset, "EEE",getContext()) + " " + TimeFormatter.formatDateTime(currently.getTime() * 1000, timeOffset,getContext()));
        hourText.setText(TimeFormatter.formatTime(currently.getTime() * 1000, timeOffset, "HH:mm"));

        currentTimeText.setText(TimeFormatter.formatTime(currently.getTime() * 1000, timeOffset, "HH:mm"));
        summaryText.setText(WeatherUtils.translateSummary(currently.getSummary(),getContext()));
        summaryText.setSelected(true);
        hourlyData = weather.getHourly().getData();
        dailyData = weather.getDaily().getData();
        // Needs at least one daily entry. With none, get(0) throws IndexOutOfBoundsException out
        // of this method.
        today = dailyData.get(0);

        if (!is12HourFormat()) {
            String sunriseTime = TimeFormatter.formatTime(weather.getDaily().getData().get(0).getSunriseTime() * 1000, timeOffset, "HH:mm");
            String sunsetTime = TimeFormatter.formatTime(weather.getDaily().getData().get(0).getSunsetTime() * 1000, timeOffset, "HH:mm");
            sunriseText.setText(sunriseTime);
            sunsetText.setText(sunsetTime);
            sunriseTopText.setText(sunriseTime);
            sunsetTopText.setText(sunsetTime);
        } else {
            // In 12-hour mode, dots are removed from the day-period marker, so "a.m." becomes
            // "am". The top labels are also upper-cased, giving "AM".
            String sunriseTime = TimeFormatter.formatTime(weather.getDaily().getData().get(0).getSunriseTime() * 1000, timeOffset, "hh:mm a").replaceAll("\\.", "");
            String sunsetTime = TimeFormatter.formatTime(weather.getDaily().getData().get(0).getSunsetTime() * 1000, timeOffset, "hh:mm a").replaceAll("\\.", "");
            sunriseText.setText(sunriseTime);
            sunsetText.setText(sunsetTime);
            sunriseTopText.setText(sunriseTime.toUpperCase());
            sunsetTopText.setText(sunsetTime.toUpperCase());
        }
        updateTimeLabel();

        // Entity temperatures are treated as Fahrenheit. They are shown rounded as they are, or
        // converted with toCelsius first, so 71.6 shows as "72" in Fahrenheit mode.
        if (isFahrenheit()) {
            String tempUnit = "\u00B0" + getContext().getString(R.string.F);
            temperatureText.setText(Math.round(currently.getTemperature()) + "");
            tempUnitText.setText(tempUnit);
            minTempTopText.setText(Math.round(today.getTemperatureMin()) + "\u00B0");
            maxTempTopText.setText(Math.round(today.getTemperatureMax()) + "\u00B0");
        } else {
            String tempUnit = "\u00B0" + getContext().getString(R.string.C);
            temperatureText.setText(Math.round(WeatherUtils.toCelsius(currently.getTemperature())) + "");
            tempUnitText.setText(tempUnit);
            minTempTopText.setText(Math.round(WeatherUtils.toCelsius(today.getTemperatureMin())) + "\u00B0");
            maxTempTopText.setText(Math.round(WeatherUtils.toCelsius(today.getTemperatureMax())) + "\u00B0");
        }
        // Wind unit preference: 0, the default, converts to km/h, 1 shows the raw value with the
        // MPH label, and any other value converts to m/s.
        int valSelectedWind = PreferenceHelper.getIntSPR("key_wind_speed_unit", getContext(), 0);
        if (valSelectedWind == 0) {
            windSpeedText.setText(Math.round(WeatherUtils.toKilometersPerHour(currently.getWindSpeed())) + " " + getContext().getString(R.string.distance_km));
            windSpeedTopText.setText(Math.round(WeatherUtils.toKilometersPerHour(currently.getWindSpeed())) + " " + getContext().getString(R.string.distance_km));
        } else if (valSelectedWind == 1) {
            windSpeedText.setText(Math.round(currently.getWindSpeed()) + " " + getContext().getString(R.string.MPH));
            windSpeedTopText.setText(Math.round(currently.getWindSpeed()) + " " + getContext().getString(R.string.MPH));
        } else {
            windSpeedText.setText(Math.round(WeatherUtils.toMetersPerSecond(currently.getWindSpeed())) + " " + getContext().getString(R.string.distance_mpers));
            windSpeedTopText.setText(Math.round(WeatherUtils.toMetersPerSecond(currently.getWindSpeed())) + " " + getContext().getString(R.string.distance_mpers));
        }
        // Fractions become rounded percentages, so a humidity of 0.634 gives 63.4, which rounds to
        // "63%".
        cloudCoverText.setText(Math.round(currently.getCloudCover() * 100) + "%");
        weatherIconHome.setImageResource(WeatherUtils.getWeatherIcon(currently.getIcon()));
        humidityText.setText(Math.round(currently.getHumidity() * 100) + "%");
        humidityBottomText.setText(Math.round(currently.getHumidity() * 100) + "%");

        // Pressure preference, with 1 (hPa) as the default. Values outside 0 to 3 match no branch
        // and leave the previous text.
        int valSelected = PreferenceHelper.getIntSPR("key_pressure_unit", getContext(), 1);
        if (valSelected == 0 ) {
            pressureText.setText(WeatherUtils.toMmHg(today.getPressure()) + " " + getContext().getString(R.string.mmhg_str));
        } else if(valSelected == 1){
            pressureText.setText(WeatherUtils.toHectopascal(today.getPressure()) + " " + getContext().getString(R.string.hpa_str));
        } else if(valSelected == 2){
            pressureText.setText(WeatherUtils.toAtm(today.getPressure()) + " " + getContext().getString(R.string.atm_str));
        } else if(valSelected == 3){
            pressureText.setText(WeatherUtils.toMbar(today.getPressure()) + " " + getContext().getString(R.string.mbar_str));
        }

        if (isFahrenheit()) {
            apparentTempText.setText(Math.round(currently.getApparentTemperature()) + "");
            dewPointText.setText(Math.round(currently.getDewPoint()) + "");
        } else {
            apparentTempText.setText((Math.round(WeatherUtils.toCelsius(currently.getApparentTemperature())) + ""));
            dewPointText.setText(Math.round(WeatherUtils.toCelsius(currently.getDewPoint())) + "");
        }

        // Preference 0 shows millimetres with up to six decimals and no trailing zeros. Otherwise
        // the raw value is shown with four decimals and the inch label. String.format uses the
        // default locale, so some locales show a decimal comma.
        int valSelectedPrecipitation = PreferenceHelper.getIntSPR("key_precipitation_unit", getContext(), 0);
        if (valSelectedPrecipitation == 0) {
            DecimalFormat df = new DecimalFormat("#.######");
            precipitationText.setText(df.format(WeatherUtils.toMillimeters(currently.getPrecipIntensity()))
                    + " " + getContext().getString(R.string.mm_str));
        } else {
            precipitationText.setText(String.format("%.4f", currently.getPrecipIntensity()) + getContext().getString(R.string.inch_str));
        }
        precipProbabilityText.setText(Math.round(currently.getPrecipProbability() * 100) + "%");
        uvIndexText.setText(currently.getUvIndex() + "");

        // The label is looked up again on every display. A precipitation type of "snow", in any
        // letter case, picks the snow text. A null or any other type picks the rain text. On an
        // exception the generic resource string is used.
        precipLabel = (TextView) rootView.findViewById(R.id.lbPreciProbability);
        try {
            if (currently.getPrecipType() != null && currently.getPrecipType().toLowerCase().equals("snow")) {
                precipLabel.setText(snowChanceText);
            } else {
                precipLabel.setText(rainChanceText);
            }
        } catch (Exception ignored) {
            if (precipLabel != null)
                precipLabel.setText(R.string.precip_probability_str);
        }

        // Built after hourlyData, dailyData, timeOffset and weatherEntity are set, because both
        // builders read those fields.
        setupHourlyList();
        setupDailyList();
        windText.setText(WeatherUtils.getWindDirection(currently.getWindBearing(),getContext()));
        WeatherUtils.getWindDirection(currently.getWindBearing(),getContext());
        precipTypeIcon.setImageResource(WeatherUtils.getWeatherIcon(currently.getIcon()));
        mainActivity.setHomeBackgroundImage(WeatherUtils.getBackgroundResource(currently.getIcon()));

        weatherScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                swipeRefresh.requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });

        // A view keeps a single OnTouchListener, so only this second one stays in effect. Every
        // touch on the scroll view asks the refresh layout not to intercept, and returning false
        // still lets the scroll view handle the event.
        weatherScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                swipeRefresh.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        // Added once: each display takes off the one it added before.
        weatherScroll.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        weatherScroll.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        // Progress is the percentage of daylight that has passed. With sunrise 1000, sunset 44200
        // and now 22600, the result is (21600 × 100) / 43200 = 50. Before sunrise it is clamped to
        // 0, and after sunset to 100. A day with no daylight span (sunrise equals sunset) gives 0.
        DataDay dataDay = dailyData.get(0);
        int dayLength = (int) (dataDay.getSunsetTime() - dataDay.getSunriseTime());
        long timeSunRise = dataDay.getSunriseTime();
        int value = dayLength == 0 ? 0 : (int) (((weatherEntity.getCurrently().getTime() - timeSunRise) * 100) / dayLength);
        sunProgressBar.setMax(100);
        if (value >= 0 && value <= 100) {
            sunProgressBar.setProgress(value);
        } else if (value > 100) {
            sunProgressBar.setProgress(100);
        } else if (value < 0) {
            sunProgressBar.setProgress(0);
        }
        // Starts the radar only on pages below index 4, only when no load is running or finished,
        // and only when skipRadar is not set. Errors are printed so that the display still
        // completes.
        if(pageIndex < 4 && !(radarLoaded || radarLoading)){
            try {
                if (!skipRadar)
                    showRadarMap();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the fragment's lifecycle to the radar WebView, so its page is paused and
        // resumed together with the fragment.
        if(radarWebView != null)
            radarWebView.onResume();
    }

    @Override
    public void onPause() {
        if(radarWebView != null)
            radarWebView.onPause();
        super.onPause();
    }

    /**
     * Needs a network connection and a displayed entity. The very first call in the process,
     * across all instances since lastRadarLocation is static, only records the location and
     * returns without loading or setting radarLoading. A later display or visibility change
     * therefore starts the real load.
     */
    public void showRadarMap() {
        if (UtilsLib.isNetworkConnect(getContext())
                && (weatherEntity != null)) {
            Log.d("showRadarMap", "showRadarMap");
            double latitude = Double.parseDouble(weatherEntity.getLatitude());
            double longitude = Double.parseDouble(weatherEntity.getLongitude());
            String newLocation = latitude + "," + longitude;
            if (lastRadarLocation == null) { // Only for first load
                lastRadarLocation = latitude + "," + longitude;
                return;
            }
            radarLoading = true;
            // Each load builds a fresh WebView and swaps it in as the only child of the radar
            // container. The placeholder image stays visible and a 15-second timeout is armed
            // until the page finishes.
            radarWebView = null;
            radarWebView = new WebView(getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            radarWebView.setLayoutParams(layoutParams);
            radarAddressLayout.removeAllViews();
            radarAddressLayout.addView(radarWebView);

            WeatherUtils.clearRadarCache(getContext());
            // The map type preference is lower-cased, then RadarHelper turns it into the overlay
            // name and the extra layer parameters appended to the query.
            String mapType = PreferenceHelper.getRadarHomeScreenType(getContext()).toLowerCase();
            String url = "http://maps.example/en/radar-mobile" + "?lat=" + latitude
                    + "&lng=" + longitude + "&overlay=" + RadarHelper.toOverlayName(mapType) +
                    RadarHelper.getLayerUrlParams(getContext(), mapType);
            fakeRadarImage.setVisibility(View.VISIBLE);
            resetRadarTimeout();
            radarWebView.getSettings().setJavaScriptEnabled(true);
            radarWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

            radarWebView.loadUrl(url);
            radarWebView.getSettings().setBuiltInZoomControls(true);
            radarWebView.getSettings().setSupportZoom(true);
            radarWebView.getSettings().setAllowContentAccess(true);

            // This client only logs the load percentage.
            radarWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                    DebugLog.loge(progress + "%");
                }
            });

            radarWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    radarProgressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    if (radarHandler == null) {
                        radarHandler = new Handler();
                    }
                    radarHandler.removeCallbacks(radarTimeoutRunnable);
                    radarLoaded = true;
                    radarLoading = false;
                    fakeRadarImage.setVisibility(View.GONE);
                    if (radarProgressBar != null)
                        radarProgressBar.setVisibility(GONE);
                }
            });
        } else {
            Log.d("showRadarMapCheck", UtilsLib.isNetworkConnect(getContext()) + " " + weatherEntity);
        }
    }

    /**
     * Removing before posting keeps at most one pending timeout, which fires 15000 ms, or 15
     * seconds, after the latest call.
     */
    private void resetRadarTimeout() {
        if (radarHandler == null) {
            radarHandler = new Handler();
        }
        radarHandler.removeCallbacks(radarTimeoutRunnable);
        radarHandler.postDelayed(radarTimeoutRunnable, 15000);
    }

    /**
     * Acts only if the page is still loading. It stops and destroys the WebView, shows the
     * placeholder again and clears both flags, so a later displayWeather or visibility change may
     * start a new load.
     */
    private Runnable radarTimeoutRunnable = new Runnable() {
        public void run() {
            if (!radarLoaded && radarLoading) {
                if (radarWebView != null) {
                    radarLoading = false;
                    radarLoaded = false;
                    radarWebView.stopLoading();
                    radarWebView.destroy();
                    radarWebView.clearCache(true);
                    fakeRadarImage.setVisibility(VISIBLE);
                    radarProgressBar.setVisibility(GONE);
                }

            }
        }
    };

    /**
     * Builds one bar per day, whose length is the span between the day's max and min in the
     * display unit. In Celsius mode both ends are truncated to int first, so 24.7 and 15.2 give 24
     * and 15, a span of 9. Every item then gets the largest span as progressMax, so spans of 9, 12
     * and 6 each get 12.
     */
    public void setupDailyBars() {
        if (weatherEntity == null || weatherEntity.getDaily() == null
                || weatherEntity.getDaily().getData().isEmpty())
            return;
        ArrayList<BarChartItem> barList = new ArrayList<>();
        int maxProgress = 0;
        for (DataDay data : weatherEntity.getDaily().getData()) {
            double temperatureMax = data.getTemperatureMax();
            double temperatureMin = data.getTemperatureMin();
            if (!isFahrenheit()) {
                temperatureMax = (int) WeatherUtils.toCelsius(data.getTemperatureMax());
                temperatureMin = (int) WeatherUtils.toCelsius(data.getTemperatureMin());
            }

            int progress = (int) Math.abs(temperatureMax - temperatureMin);
            if (maxProgress < progress)
                maxProgress = progress;
            barList.add(new BarChartItem(progress, (int) temperatureMin, (int) temperatureMax));
        }
        for (int i = 0; i < barList.size(); i++) {
            barList.get(i).progressMax = maxProgress;
        }
        setupDailyChart(barList);
    }
    /**
     * Builds a fresh adapter on every call. On API 24 and up the list's minimum width is the day
     * count × 56dp, so 8 days need 448dp in pixels.
     */
    public void setupDailyChart(ArrayList<BarChartItem> barList) {
        DailyChartAdapter adapter = new DailyChartAdapter(getContext(), barList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        dailyChartRecycler.setLayoutManager(mLayoutManager);
        dailyChartRecycler.setItemAnimator(new DefaultItemAnimator());
        dailyChartRecycler.setAdapter(adapter);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            dailyChartRecycler.setMinimumWidth(dailyData.size() * UtilsLib.convertDPtoPixel(getContext(), 56));
        }
    }
    /**
     * Rounds each hourly temperature to an int, converting to Celsius before rounding when needed,
     * so 72.4 becomes 72. The list keeps the hourly order.
     */
    public void prepareHourlyTemps(ArrayList<DataHour> list) {
        ArrayList<Integer> dataList = new ArrayList<>();
        for (DataHour data : list) {
            int datum = (int) Math.round(data.getTemperature());
            if (!isFahrenheit()) {
                datum = (int) Math.round(WeatherUtils.toCelsius(data.getTemperature()));
            }
            dataList.add(datum);
        }
        initHourlyChart(dataList);
    }
    /**
     * Sorts a copy so that the caller's order, which becomes the chart's x order, is kept. Values
     * from 14 to 22 give an axis from 9 to 24: 5 below the lowest and 2 above the highest. An
     * empty list leaves the axis unchanged.
     */
    private void setChartAxisRange(ArrayList<Integer> values, YAxis axis) {
        ArrayList<Integer> rvList = new ArrayList<>(values);
        Collections.sort(rvList);
        if (!rvList.isEmpty()) {
            axis.setAxisMaximum(rvList.get(rvList.size() - 1) + 2);
            axis.setAxisMinimum(rvList.get(0) - 5);
        }
    }
    /**
     * Returns early on an empty list, so the chart keeps its previous data. Touch, drag and zoom
     * are turned off, and the legend, grid and x axis are hidden.
     */
    public void initHourlyChart(ArrayList<Integer> dataList) {
        Log.d("initChartHourly", dataList.size() + "");
        if (hourlyChart == null || dataList.isEmpty()) {
            return;
        }
        updateChartMargins();

        hourlyChart.getDescription().setEnabled(false);
        hourlyChart.setDragEnabled(false);
        hourlyChart.setScaleEnabled(false);
        hourlyChart.setPinchZoom(false);
        hourlyChart.setTouchEnabled(false);
        hourlyChart.setDrawGridBackground(false);
        hourlyChart.setDragDecelerationEnabled(false);
        // In right-to-left layouts the values are reversed, so the first hour is drawn at the
        // right-hand end.
        if (isRtl()) {
            ArrayList<Integer> reversedList = new ArrayList<>();
            for (int i = dataList.size() - 1; i >= 0; i--) {
                reversedList.add(dataList.get(i));
            }
            populateHourlyChart(reversedList);
        } else {
            populateHourlyChart(dataList);
        }
        hourlyChart.getLegend().setEnabled(false);
        XAxis xAxis = hourlyChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setTextColor(Color.TRANSPARENT);
        hourlyChart.getXAxis().setEnabled(false);
    }
    /**
     * Each value's index becomes its x position. The first call creates and styles the single data
     * set. Later calls only swap the entries of data set 0 and notify the chart, so the styling is
     * applied once per chart.
     */
    public void populateHourlyChart(ArrayList<Integer> dataList) {
        YAxis leftAxis = hourlyChart.getAxisLeft();
        setChartAxisRange(dataList, leftAxis);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setEnabled(false);
        hourlyChart.getAxisRight().setEnabled(false);
        ArrayList<Entry> entries = new ArrayList<>();
        for (int i = 0; i < dataList.size(); i++) {
            entries.add(new Entry(i, dataList.get(i), null));
        }
        if (hourlyChart.getData() == null || hourlyChart.getData().getDataSetCount() <= 0) {
            LineDataSet set = new LineDataSet(entries, "");
            set.setDrawIcons(false);
            set.setDrawFilled(true);
            set.setColor(Color.parseColor("#ead709"));
            set.setLineWidth(2f);
            set.setValueTextSize(14f);
            set.setValueTextColor(Color.WHITE);
            // ChartMarkerView is passed as the value formatter, so it supplies the text drawn
            // above each point.
            set.setValueFormatter(new ChartMarkerView(getContext()));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // fill drawable only supported on api level 18 and above
                Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.fade_white);
                set.setFillDrawable(drawable);
            } else {
                set.setFillColor(Color.WHITE);
            }
            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set);
            // create a data object with the datasets
            LineData data = new LineData(dataSets);
            data.setHighlightEnabled(false);
            hourlyChart.setData(data);
        } else {
            ((LineDataSet) hourlyChart.getData().getDataSetByIndex(0)).setValues(entries);
            hourlyChart.getData().notifyDataChanged();
            hourlyChart.notifyDataSetChanged();
        }
        hourlyChart.invalidate();
    }

    /**
     * Takes exactly the first 25 hours. With fewer than 25, get throws, the error is logged, and
     * the adapter and chart keep their previous contents. On API 24 and up the minimum width is 25
     * × 60dp = 1500dp in 12-hour mode, or 25 × 50dp = 1250dp otherwise.
     */
    public void setupHourlyList() {
        try {
            ArrayList<DataHour> list = new ArrayList<>();
            for (int i = 0; i < 25; i++) {
                list.add(hourlyData.get(i));
            }

            // The adapter gets timeOffset and the unit and clock settings at creation. A settings
            // change therefore needs a rebuild through this method, which the update hooks below
            // do.
            hourlyAdapter = new HourlyAdapter(getContext(), list, timeOffset, isFahrenheit(), is12HourFormat(), this, this);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            hourlyRecycler.setLayoutManager(mLayoutManager);
            hourlyRecycler.setItemAnimator(new DefaultItemAnimator());
            hourlyRecycler.setAdapter(hourlyAdapter);
            prepareHourlyTemps(list);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if(is12HourFormat())
                    hourlyRecycler.setMinimumWidth(list.size() * UtilsLib.convertDPtoPixel(getContext(), 60));
                else
                    hourlyRecycler.setMinimumWidth(list.size() * UtilsLib.convertDPtoPixel(getContext(), 50));
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        try {
            // In right-to-left layouts, a post of 100 ms later scrolls the container to its right
            // end. Errors from the lookup or the scroll are ignored.
            final HorizontalScrollView scroll24Hour = (HorizontalScrollView) rootView.findViewById(R.id.scroll_view24_hour);
            if (isRtl()) {
                scroll24Hour.postDelayed(new Runnable() {
                    public void run() {
                        try {
                            scroll24Hour.fullScroll(View.FOCUS_RIGHT);
                        } catch (Exception ignore) {
                        }
                    }
                }, 100);
            }
        } catch (Exception e) {
        }
    }
    /**
     * Reads the layout direction from the current configuration. It needs an attached context.
     */
    public boolean isRtl() {
        return getContext().getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
    /**
     * Gives the adapter the full daily list and the timezone, then rebuilds the bar chart from
     * weatherEntity. Errors are logged so that the RTL scroll below still runs.
     */
    public void setupDailyList() {
        try {
            dailyAdapter = new DailyForecastAdapter(getContext(), dailyData, timezone,
                    this);

            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            dailyRecycler.setLayoutManager(mLayoutManager);
            dailyRecycler.setItemAnimator(new DefaultItemAnimator());
            dailyRecycler.setAdapter(dailyAdapter);
            setupDailyBars();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                dailyRecycler.setMinimumWidth(dailyData.size() * UtilsLib.convertDPtoPixel(getContext(), 56));
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        try {
            final HorizontalScrollView scroll7Day = (HorizontalScrollView) rootView.findViewById(R.id.scroll_view7_day);
            if (isRtl()) {
                scroll7Day.postDelayed(new Runnable() {
                    public void run() {
                        try {
                            scroll7Day.fullScroll(View.FOCUS_RIGHT);
                        } catch (Exception ignore) {
                        }
                    }
                }, 100);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void updateTemperatureDisplay() {
        super.updateTemperatureDisplay();
        if (isFahrenheit()) {
            apparentTempText.setText(Math.round(currently.getApparentTemperature()) + "");
            dewPointText.setText(Math.round(currently.getDewPoint()) + "");
            temperatureText.setText(Math.round(currently.getTemperature()) + "");
            minTempText.setText(Math.round(today.getTemperatureMin()) + "");
            maxTempText.setText(Math.round(today.getTemperatureMax()) + "");
            temperatureUnitText.setText("F");
        } else {
            apparentTempText.setText((Math.round(WeatherUtils.toCelsius(currently.getApparentTemperature())) + ""));
            dewPointText.setText(Math.round(WeatherUtils.toCelsius(currently.getDewPoint())) + "");
            minTempText.setText(Math.round(WeatherUtils.toCelsius(today.getTemperatureMin())) + "");
            maxTempText.setText(Math.round(WeatherUtils.toCelsius(today.getTemperatureMax())) + "");
            temperatureUnitText.setText("C");

            boolean belowTen = Math.round(WeatherUtils.toCelsius(currently.getTemperature())) < 10;
            boolean aboveZero = Math.round(WeatherUtils.toCelsius(currently.getTemperature())) > 0;
            if (belowTen && aboveZero)
                temperatureText.setText("0" + Math.round(WeatherUtils.toCelsius(currently.getTemperature())));
            else
                temperatureText.setText(Math.round(WeatherUtils.toCelsius(currently.getTemperature())) + "");
        }
        setupHourlyList();
        setupDailyList();
    }

    @Override
    public void updateSecondaryValues() {
        super.updateSecondaryValues();
        int valSelectedPrecipitation = PreferenceHelper.getIntSPR("key_precipitation_unit", getContext(), 0);
        if (valSelectedPrecipitation == 0) {
            DecimalFormat df = new DecimalFormat("#.######");
            precipitationText.setText(df.format(WeatherUtils.toMillimeters(currently.getPrecipIntensity()))
                    + " " + getContext().getString(R.string.mm_str));
        } else {
            precipitationText.setText(currently.getPrecipIntensity() + getContext().getString(R.string.inch_str));
        }
        int valSelectedWind;
        valSelectedWind = PreferenceHelper.getIntSPR("key_wind_speed_unit", getContext(), 0);

        if (valSelectedWind == 0) {
            windSpeedText.setText(Math.round(WeatherUtils.toKilometersPerHour(currently.getWindSpeed())) + " " + getContext().getString(R.string.distance_km));
            windSpeedTopText.setText(Math.round(WeatherUtils.toKilometersPerHour(currently.getWindSpeed())) + " " + getContext().getString(R.string.distance_km));
        } else if (valSelectedWind == 1) {
            windSpeedText.setText(Math.round(currently.getWindSpeed()) + " " + getContext().getString(R.string.MPH));
            windSpeedTopText.setText(Math.round(currently.getWindSpeed()) + " " + getContext().getString(R.string.MPH));
        } else {
            windSpeedText.setText(Math.round(WeatherUtils.toMetersPerSecond(currently.getWindSpeed())) + " " + getContext().getString(R.string.distance_mpers));
            windSpeedTopText.setText(Math.round(WeatherUtils.toMetersPerSecond(currently.getWindSpeed())) + " " + getContext().getString(R.string.distance_mpers));
        }
    }

    @Override
    public void updateSunTimes() {
        super.updateSunTimes();
        if (timezone != null) {
            if (!is12HourFormat()) {
                sunriseText.setText(TimeFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000, timeOffset, "HH:mm"));
                sunsetText.setText(TimeFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000, timeOffset, "HH:mm"));
            } else {
                sunriseText.setText(TimeFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000, timeOffset, "hh:mm a"));
                sunsetText.setText(TimeFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000, timeOffset, "hh:mm a"));
            }
            updateTimeLabel();
            setupHourlyList();
        }
    }

    @Override
    public void onFailure(RequestType type, int code, String message) {
        WeatherUtils.clearWidgetCache();
        swipeRefresh.setRefreshing(false);
        Log.e(getClass().getSimpleName(), "onError: " + address.getFormatted_address());
        if (type.equals(RequestType.WEATHER_REQUEST)) {
            weatherRequester.setWeatherRequesting(false);
            mainActivity.setLocationClickable(true);
            if (code != -101)
                mainActivity.setHomeBackgroundImage(R.drawable.bg1);

            swipeRefresh.setRefreshing(false);
            if (!message.isEmpty())
                showToast(message);

        }
        super.onFailure(type, code, message);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        mainActivity.setHomeBackgroundImage(R.drawable.bg1);
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_bg_map:
                if(getContext() instanceof MainActivity){
                    ((MainActivity)getContext()).openRadar();
                }
                break;
            case R.id.tv_overlay_web_radar:
                if(getContext() instanceof MainActivity){
                    ((MainActivity)getContext()).openRadar();
                }
                break;
            case R.id.tv_radar:
                if(getContext() instanceof MainActivity){
                    ((MainActivity)getContext()).openRadar();
                }
                break;
            case R.id.btn_radar_address:
                if(getContext() instanceof MainActivity){
                    ((MainActivity)getContext()).openRadar();
                }
                break;
            case R.id.llMoreHour:
                if (hourlyData.size() != 0) {
                    mainActivity.hourlyDetailFragment = new HourlyDetailFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("KEY_HOURLY", hourlyData);
                    bundle.putString("KEY_TIMEZONE", timezone);
                    bundle.putInt("KEY_OFFSET", timeOffset);
                    bundle.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                    mainActivity.hourlyDetailFragment.setArguments(bundle);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    mainActivity.showFragment(mainActivity.hourlyDetailFragment, true);
                }
                break;
            case R.id.llMoreDay:
                if (hourlyData.size() != 0) {
                    mainActivity.dailyDetailFragment = new DailyDetailFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("KEY_DAY", dailyData);
                    bundle.putString("KEY_TIMEZONE", timezone);
                    bundle.putInt("KEY_OFFSET", timeOffset);
                    bundle.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                    mainActivity.dailyDetailFragment.setArguments(bundle);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    mainActivity.showFragment(mainActivity.dailyDetailFragment, true);
                }

                break;
            default:
                break;

        }
    }

    /**
     * Static, so it is shared by all instances for the life of the process. It is null only until
     * the first showRadarMap call, which sets it and returns without loading.
     */
    static String lastRadarLocation;
    boolean skipRadar = false;
    @Override
    public void onStop() {

        super.onStop();
    }
    @Override
    public void onItemClick(View v, boolean today) {
        switch (v.getId()) {
            case R.id.ll_day:
                mainActivity.dailyDetailFragment = new DailyDetailFragment();
                Bundle bundle1 = new Bundle();
                bundle1.putSerializable("KEY_DAY", dailyData);
                bundle1.putString("KEY_TIMEZONE", timezone);
                bundle1.putInt("KEY_OFFSET", timeOffset);
                bundle1.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                mainActivity.dailyDetailFragment.setArguments(bundle1);
                NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mainActivity.showFragment(mainActivity.dailyDetailFragment, true);
                break;
            case R.id.ll_hour:
                mainActivity.hourlyDetailFragment = new HourlyDetailFragment();
                Bundle bundle2 = new Bundle();
                bundle2.putSerializable("KEY_HOURLY", hourlyData);
                bundle2.putString("KEY_TIMEZONE", timezone);
                bundle2.putInt("KEY_OFFSET", timeOffset);
                bundle2.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                mainActivity.hourlyDetailFragment.setArguments(bundle2);
                NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mainActivity.showFragment(mainActivity.hourlyDetailFragment, true);

                break;
            default:
                break;
        }
    }
    @Override
    public void onDayItemClick(View v, int day, boolean today) {
        switch (v.getId()) {
            case R.id.rl_day_of_week:
                try {
                    if (weatherEntity != null) {
                        String id = address.getFormatted_address();
                        double lat = address.getGeometry().getLocation().getLat();
                        double lon = address.getGeometry().getLocation().getLng();
                        long date = weatherEntity.getDaily().getData().get(day).getTime();
                        mainActivity.hourlyForecastFragment = HourlyForecastFragment.newInstance(id, timezone, lat, lon, date);
                        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                        mainActivity.showFragment(mainActivity.hourlyForecastFragment, true);
                    }
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
                break;
            default:
                break;
        }

    }
    @Override
    public void onItemTouch(View v, int position) {
        switch (v.getId()) {
            case R.id.ll_day:
                mainActivity.getPager().requestDisallowInterceptTouchEvent(true);
                break;
            case R.id.ll_hour:
                mainActivity.getPager().requestDisallowInterceptTouchEvent(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        try {
            if (radarWebView != null && (radarLoading || radarLoaded)) {
                radarWebView.stopLoading();
                radarWebView.clearCache(true);
                radarWebView.destroy();
            }
            destroyed = true;
            radarLoading = false;
            radarLoaded = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void updateTimeLabel() {
        try {
            if (!is12HourFormat()) {
                currentTimeText.setText(TimeFormatter.formatTime( timeOffset, "HH:mm"));
            } else {
                String temp = TimeFormatter.formatTime( timeOffset, "a");
                String amPm = temp.replaceAll("\\.", "");
                currentTimeText.setText(TimeFormatter.formatTime(timeOffset, "hh:mm") + " " + amPm.toUpperCase());
            }
        } catch(Exception ignore){}
    }

    /**
     * Uses the background for the current icon when one is known, and the default image otherwise.
     */
    public void updateBackgroundIcon() {
        if(mainActivity != null && currently != null && currently.getIcon() != null)
            mainActivity.setHomeBackgroundImage(WeatherUtils.getBackgroundResource(currently.getIcon()));
        else
            mainActivity.setHomeBackgroundImage(R.drawable.bg1);
    }

    /**
     * Visibility state recorded by setUserVisibleHint. All three flags are written there and
     * nowhere else in this class.
     */
    private boolean visibleAndResumed = false;
    private boolean visibleNotResumed = false;
    private boolean visibilityChanged = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            visibleAndResumed = true;
            visibleNotResumed = false;
            visibilityChanged = true;
            if (pageIndex < 4 && !(radarLoaded || radarLoading)) {
                try {
                    if (skipRadar == false)
                        showRadarMap();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (isVisibleToUser) {
            visibleAndResumed = false;
            visibleNotResumed = true;
            visibilityChanged = true;
        } else {
            // user swiped away from this fragment: it is not visible
            if (visibilityChanged) {
                visibleNotResumed = false;
                visibleAndResumed = false;
            }
        }
    }

    /**
     * Reads stored weather for the "lat,lng" key off the UI thread. onPostExecute either shows the
     * result or triggers a network-backed refresh.
     */
    private class CachedWeatherTask extends AsyncTask<String, Void, WeatherEntity> {
        private Context context;
        private String latLng;

        @Override
        protected WeatherEntity doInBackground(String... params) {
            return loadCachedWeather(params);
        }

        @Override
        protected void onPostExecute(WeatherEntity entity) {
            onCachedWeatherLoaded(entity);
        }

        public CachedWeatherTask(Context context, String latLng) {
            this.context = context;
            this.latLng = latLng;
        }

        protected WeatherEntity loadCachedWeather(String... urls) {
            // Reads the store through the fragment's getContext() rather than the context field.
            return ApplicationModules.getInstance().getWeatherData(getContext(), latLng);
        }

        protected void onCachedWeatherLoaded(WeatherEntity entity) {
            // Cached data first sets the background from its icon. Data older than 1800000 ms is
            // refetched, so a 40-minute-old entry (2400000 ms) is refetched. Younger data is
            // displayed directly, and a missing entry is fetched.
            if (entity != null) {
                mainActivity.setHomeBackgroundImage(WeatherUtils.getBackgroundResource(entity.getCurrently().getIcon()));
                if ((System.currentTimeMillis() - entity.getUpdatedTime()) > 1800000) {// 30 minutes
                    fetchWeatherForLocation();
                } else {
                    displayWeather(entity);
                }
            } else {
                fetchWeatherForLocation();
            }
        }
    }

    /**
     * Rereads the store, then either uses fresh stored data or requests new data from the network.
     * The constructor keeps the separate doubles for that request and the key string for the
     * lookup.
     */
    private class LocationWeatherTask extends AsyncTask<String, Void, WeatherEntity> {
        double longitude, latitude;
        private Context context;
        private String coordinates;

        @Override
        protected WeatherEntity doInBackground(String... params) {
            return loadFromDatabase(params);
        }

        @Override
        protected void onPostExecute(WeatherEntity entity) {
            onLocationLoaded(entity);
        }

        public LocationWeatherTask(Context context, String coordinates, double longitude, double latitude) {
            this.context = context;
            this.coordinates = coordinates;
            this.longitude = longitude;
            this.latitude = latitude;
        }

        protected WeatherEntity loadFromDatabase(String... urls) {
            return ApplicationModules.getInstance().getWeatherData(context, coordinates);
        }

        protected void onLocationLoaded(WeatherEntity entity) {
            // Stored data younger than 15 minutes ends the refresh without a network call, so a
            // pull 10 minutes after an update only stops the spinner. That data is displayed only
            // when nothing is displayed yet, because weatherEntity is null until the first
            // display.
            if (entity != null && (System.currentTimeMillis() - entity.getUpdatedTime()) < 15 * 60 * 1000) {
                DebugLog.loge("\nUse data in DB - Data updated: " + UtilsLib.getDateTime(entity.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
                if (weatherEntity == null)
                    displayWeather(entity);
                swipeRefresh.setRefreshing(false);
                mainActivity.setLocationClickable(true);
            } else {
                // Stale or missing data is requested from the network with latitude first, then
                // longitude, then 0, and the reply arrives through onSuccess or onFailure.
                // Offline, the default background is shown, the spinner stops and a toast reports
                // that no network was found.
                if (WeatherUtils.isNetworkAvailable(context)) {
                    WeatherUtils.showMessage(context, context.getString(R.string.alert_loading_data));
                    weatherRequester.getWeatherData(latitude, longitude, 0);
                } else {
                    mainActivity.setHomeBackgroundImage(R.drawable.bg1);
                    swipeRefresh.setRefreshing(false);
                    UtilsLib.showToast(context, context.getString(R.string.network_not_found));
                }
            }
        }

    }
}
