/*
 * Shows a weather radar map in a WebView for a location passed in the intent, and lets the user
 * switch the map overlay layer from a drop-down menu. onCreate reads the saved layer and the
 * intent extras, builds a RadarPresenter that pushes the address into the title bar, then loads
 * the map page with position and layer in its query string. Later layer changes and reloads run
 * JavaScript (W.store, W.overlays, W.maps) against that loaded page rather than loading a new URL.
 * One Handler arms a 90-second timeout at each page start and cancels it at page finish. Either
 * path hides the progress overlay and reveals the map.
 */
package com.alriro.weather.forecast.live.wallpaper.activities.radar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alriro.weather.forecast.live.wallpaper.BuildFlags;
import com.alriro.weather.forecast.live.wallpaper.R;
import com.alriro.weather.forecast.live.wallpaper.activities.radar.menu.RadarDropMenuView;
import com.alriro.weather.forecast.live.wallpaper.base.BaseActivity;
import com.alriro.weather.forecast.live.wallpaper.database.PreferenceHelper;
import com.alriro.weather.forecast.live.wallpaper.models.AppSettings;
import com.alriro.weather.forecast.live.wallpaper.models.radar.RadarType;
import com.alriro.weather.forecast.live.wallpaper.util.AdHelper;
import com.alriro.weather.forecast.live.wallpaper.util.radar.RadarHelper;
import com.alriro.weather.forecast.live.wallpaper.weather.WeatherConstants;
import com.google.android.gms.ads.AdListener;
import com.utility.DebugLog;
import com.utility.UtilsLib;

public class RadarActivity extends BaseActivity implements RadarView {

    private Context context;
    @BindView(R.id.btn_back_radar)
    LinearLayout btnBackRadar;
    @BindView(R.id.tv_address_radar)
    TextView tvAddressRadar;
    @BindView(R.id.tv_type_radar)
    TextView tvTypeRadar;
    @BindView(R.id.iv_drop_menu)
    ImageView ivDropMenu;
    @BindView(R.id.iv_close_radar)
    ImageView ivCloseRadar;
    @BindView(R.id.btn_drop_menu_radar)
    LinearLayout btnDropMenuRadar;
    @BindView(R.id.view_title_radar)
    LinearLayout viewTitleRadar;
    @BindView(R.id.web_view_radar)
    WebView webViewRadar;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.tv_progress)
    TextView tvProgress;
    @BindView(R.id.rl_progress)
    RelativeLayout rlProgress;
    @BindView(R.id.btn_radar_reload)
    ImageView btnRadarReload;
    @BindView(R.id.btn_radar_gift)
    ImageView btnRadarGift;
    @BindView(R.id.fr_drop_menu_radar)
    FrameLayout frDropMenuRadar;
    @BindView(R.id.rl_content_radar)
    RelativeLayout rlContentRadar;
    @BindView(R.id.ll_ads_radar)
    LinearLayout llAdsRadar;
    private RadarPresenter presenter;
    private RadarDropMenuView typeMenu;
    /**
     * True while the drop menu is shown. toggleDropMenu flips it, and onRadarTypeSelected clears
     * it because picking a type closes the menu.
     */
    private boolean menuOpen = false;
    /**
     * Guards the page-finish handler so only its first run per load swaps the overlay for the map.
     */
    private boolean pageFinished = false;
    /**
     * Coordinates stay at 0 when the intent carries no ADDRESS_NAME. setMapView overwrites them so
     * a reload reuses the latest position.
     */
    private double latitude = 0;
    private double longitude = 0;
    /**
     * Created lazily by whichever of startTimeout or onPageFinished runs first. The timeout and
     * the reveal post are both posted on it.
     */
    private Handler handler;
    private String addressName;
    /**
     * Current layer key, replaced from preferences in onCreate and on each menu selection.
     * setMapView reapplies it.
     */
    private String layerType = RadarHelper.defaultLayer;

    /**
     * Order matters here. Views must be bound before anything touches them, and the extras must be
     * read before the presenter and the page URL use the coordinates. initLoadingDialog also needs
     * layerType already read from preferences.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radar);
        ButterKnife.bind(this);
        context = this;
        layerType = PreferenceHelper.getRadarType(context);
        readIntentExtras();
        presenter = new RadarPresenter(context, addressName, latitude, longitude);
        presenter.attachView(this);
        presenter.load();
        setupAds();
        initLoadingDialog();
        tvTypeRadar.setText(RadarHelper.getLayerTitle(context, layerType));
    }

    /**
     * Coordinates are read only when ADDRESS_NAME is present. Otherwise addressName stays null, so
     * the presenter skips the address callback and the map opens at 0,0.
     */
    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("ADDRESS_NAME")) {
                addressName = getIntent().getStringExtra("ADDRESS_NAME");
                latitude = getIntent().getDoubleExtra("ADDRESS_LAT", 0);
                longitude = getIntent().getDoubleExtra("ADDRESS_LNG", 0);
            }
        }
    }

    /**
     * Closing is always allowed. Opening needs a network connection, and without one a toast is
     * shown and menuOpen keeps its value.
     */
    private void toggleDropMenu() {
        if (menuOpen || UtilsLib.isNetworkConnect(context)) {
            menuOpen = !menuOpen;
            if (menuOpen) {
                showDropMenu();
            } else {
                hideDropMenu();
            }
        } else {
            UtilsLib.showToast(context, context.getString(R.string.network_not_found));
        }
    }

    /**
     * A fresh RadarDropMenuView is built on each opening, with this activity as its selection
     * listener. hideDropMenu removes all children, so menus don't stack up in the frame.
     */
    private void showDropMenu() {
        frDropMenuRadar.setVisibility(View.VISIBLE);
        ivCloseRadar.setVisibility(View.VISIBLE);
        ivDropMenu.setVisibility(View.GONE);
        if (frDropMenuRadar != null) {
            typeMenu = new RadarDropMenuView(getActivityContext(), this);
            frDropMenuRadar.addView(typeMenu);
        }
    }

    private void hideDropMenu() {
        frDropMenuRadar.removeAllViews();
        frDropMenuRadar.setVisibility(View.GONE);
        ivCloseRadar.setVisibility(View.GONE);
        ivDropMenu.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.btn_back_radar)
    void onBack() {
        onBackPressed();
    }


    /**
     * Re-centres the map on the stored coordinates and reapplies the current layer through
     * setMapView, using JavaScript on the loaded page.
     */
    @OnClick(R.id.btn_radar_reload)
    void onReload() {
        setMapView(latitude, longitude);
    }

    /*On show gift*/
    @OnClick(R.id.btn_radar_gift)
    void onShowGift() {
    }


    /**
     * The open icon and the close icon both land here, and menuOpen decides which way the toggle
     * goes.
     */
    @OnClick({R.id.iv_drop_menu, R.id.iv_close_radar})
    void onShowMenuRadarOverlayType() {
        toggleDropMenu();
    }

    /**
     * Called by the drop menu. Storing type.type in layerType makes later reloads keep this layer.
     */
    @Override
    public void onRadarTypeSelected(RadarType type) {
        menuOpen = false;
        tvTypeRadar.setText(type.title);
        hideDropMenu();
        layerType = type.type;
        changeLayer(type.type);
    }


    /**
     * Builds a call such as javascript:W.store.set('overlay', '<name>'), with the name mapped from
     * the layer key by RadarHelper. It then sets the unit metric for the same layer.
     */
    void changeLayer(String layerType) {
        StringBuilder builder = new StringBuilder();
        builder.append("W.store.set('overlay', '");
        builder.append(RadarHelper.toOverlayName(layerType));
        builder.append("')");
        webViewRadar.loadUrl("javascript:" + builder.toString());
        DebugLog.loge("changeLayer\n" + builder.toString());
        changeMetric(layerType);
    }

    /**
     * An empty metric string from RadarHelper means there is no unit to set for this layer, so no
     * script runs. Otherwise it runs W.overlays.<name>.setMetric('<metric>').
     */
    void changeMetric(String layerType) {
        String displayType = RadarHelper.getMetricValue(getActivityContext(), layerType);
        if (displayType.isEmpty()) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        builder.append("W.overlays." + RadarHelper.toOverlayName(layerType) + ".setMetric('");
        builder.append(displayType);
        builder.append("')");
        webViewRadar.loadUrl("javascript:" + builder.toString());
        DebugLog.loge("changeMetric:\n" + builder.toString());
    }

    /**
     * The layer title shown here is read from preferences, not from the layerType field.
     */
    @Override
    public void onAddressChanged(String address) {
        tvAddressRadar.setText(address);
        tvTypeRadar.setText(RadarHelper.getLayerTitle(context, PreferenceHelper.getRadarType(context)));
    }

    /**
     * With latitude 10.5 and longitude 20.25 the script is W.maps.setView([10.5,20.25]). The
     * stored layer is reapplied afterwards. Any exception is printed and swallowed.
     */
    public void setMapView(double latitude, double longitude) {
        try {
            this.latitude = latitude;
            this.longitude = longitude;
            String setView = "W.maps.setView([" + latitude + "," + longitude + "])";
            webViewRadar.loadUrl("javascript:" + setView);
            changeLayer(this.layerType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Configures the WebView and loads the full map page. With no extras the URL starts
     * ...?lat=0.0&lng=0.0&overlay=<name>, followed by RadarHelper's extra parameters for the
     * layer. JavaScript must stay enabled because every later layer, metric and view change is
     * sent as a javascript: URL.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void initLoadingDialog() {
        String url = "https://weather-maps.example/en/radar-mobile?lat=" + latitude + "&lng=" + longitude
                + "&overlay=" + RadarHelper.toOverlayName(this.layerType) +
                RadarHelper.getLayerUrlParams(getActivityContext(), layerType);
        webViewRadar.getSettings().setJavaScriptEnabled(true);
        webViewRadar.loadUrl(url);
        webViewRadar.setBackgroundColor(Color.TRANSPARENT);
        webViewRadar.getSettings().setSupportZoom(true);
        webViewRadar.getSettings().setAllowContentAccess(true);
        try {
            webViewRadar.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }

        webViewRadar.setWebChromeClient(new WebChromeClient() {
            @SuppressLint("DefaultLocale")
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                try {
                    // Shows load progress as a percentage. A progress of 42 is shown as "42%",
                    // since %% prints a literal percent sign.
                    tvProgress.setText(String.format("%d%%", newProgress));
                } catch (Exception ignored) {
                }
            }
        });

        webViewRadar.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each page start hides the map, shows the progress overlay and re-arms the 90 s
                // timeout; its finish swaps them back.
                pageFinished = false;
                webViewRadar.setVisibility(View.INVISIBLE);
                rlProgress.setVisibility(View.VISIBLE);
                startTimeout();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                try {
                    if (handler == null) {
                        handler = new Handler();
                    }
                    // The page loaded, so the pending 90-second timeout is cancelled.
                    handler.removeCallbacks(timeoutRunnable);
                } catch (Exception ignored) {
                }
                // pageFinished is reset by each page start, so only the first finish of a load
                // swaps the progress overlay for the WebView.
                if (!pageFinished) {
                    pageFinished = true;
                    // The swap is posted with zero delay so it runs on a later pass of the message
                    // loop. The null check skips it once the bindings have been cleared.
                    handler.postDelayed(() -> {
                        if (rlProgress != null) {
                            rlProgress.setVisibility(View.GONE);
                            webViewRadar.setVisibility(View.VISIBLE);
                        }
                    }, 0);
                }
            }

            @Override
            public void onReceivedSslError(final WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                DebugLog.loge("");
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                DebugLog.loge("");
            }
        });
    }

    // Gives up on a page that takes too long and hides the progress overlay
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Stops the stalled load and reveals the WebView with whatever it has drawn, so the
            // progress overlay doesn't stay up forever.
            if (webViewRadar != null) {
                webViewRadar.stopLoading();
                rlProgress.setVisibility(View.GONE);
                webViewRadar.setVisibility(View.VISIBLE);
            }
        }
    };

    private void startTimeout() {
        if (handler == null) {
            handler = new Handler();
        }
        // Removing first keeps at most one timeout pending. Each page start restarts the full
        // 90000 ms (90 s) window.
        handler.removeCallbacks(timeoutRunnable);
        handler.postDelayed(timeoutRunnable, 90000L);
    }

    public void setupAds() {
        btnRadarGift.setVisibility(View.GONE);
        // The gift button is hidden either way. A banner is only built when adsEnabled is set and a
        // network is present at creation.
        if (!BuildFlags.adsEnabled || !UtilsLib.isNetworkConnect(context)) {
            return;
        }
        // The banner is kept in a static field so the listener can reach it. It is hidden when
        // loading fails and shown once an ad arrives.
        WeatherConstants.radarAdView = AdHelper.createStandardBanner(getActivityContext(), new AdListener() {
            @Override
            public void onAdFailedToLoad(int error) {
                super.onAdFailedToLoad(error);
                if (WeatherConstants.radarAdView != null) {
                    WeatherConstants.radarAdView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (WeatherConstants.radarAdView != null) {
                    WeatherConstants.radarAdView.setVisibility(View.VISIBLE);
                }
            }
        });
        AdHelper.showAdInContainer(llAdsRadar, WeatherConstants.radarAdView);
    }

    @Override
    protected void onDestroy() {
        // The timeout is cancelled before the WebView is destroyed so it cannot run against it
        // later. One try wraps all teardown, so a failure still lets the ad field reset and
        // super.onDestroy run.
        try {
            if (handler != null) {
                handler.removeCallbacks(timeoutRunnable);
            }
            webViewRadar.stopLoading();
            webViewRadar.destroy();
            presenter.detachView();
        } catch (Exception ignored) {
        }
        // The banner was built on this activity.
        WeatherConstants.radarAdView = null;
        super.onDestroy();
    }

    @Override
    public void onSettingsLoaded(AppSettings settings) {
    }

}
