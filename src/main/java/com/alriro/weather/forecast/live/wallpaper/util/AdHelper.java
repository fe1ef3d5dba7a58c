/*
 * Builds the app's banner views and interstitials, reading each ad unit id from string resources
 * and swapping in a test id when BuildFlags.useTestAds is set. Every banner builder returns its
 * view hidden as GONE. showAdInContainer places an ad in a container only when
 * BuildFlags.adsEnabled is set. Requests come either from the shared static adRequest or from
 * buildAdRequest, which also registers this device as a test device in test builds.
 */
package com.alriro.weather.forecast.live.wallpaper.util;

import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.alriro.weather.forecast.live.wallpaper.BuildFlags;
import com.alriro.weather.forecast.live.wallpaper.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AdHelper {
    /**
     * One prebuilt request reused by createStandardBanner, createBanner and
     * createGiftInterstitial. Unlike buildAdRequest, it never carries the test device.
     */
    public static final AdRequest adRequest = new AdRequest.Builder().build();

    public static AdView createStandardBanner(Context context, AdListener listener) {
        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(context.getResources().getString(R.string.banner_ads));
        adView.setAdListener(listener);
        adView.loadAd(adRequest);
        // Starts as GONE. showAdInContainer makes only the container visible, not the ad view
        // itself.
        adView.setVisibility(View.GONE);
        return adView;
    }

    public static AdView createExitAppBanner(Context context, AdListener listener) {
        // Builds the banner with the application context rather than the context passed in.
        return createBanner(context.getApplicationContext(), context.getString(R.string.medium_banner_exit_app), listener);
    }

    public static AdView createBanner(Context context, String adId, AdListener listener) {
        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adView.setAdUnitId(adId);
        adView.loadAd(adRequest);
        // With a null listener no listener is set.
        if (listener != null) {
            adView.setAdListener(listener);
        }
        adView.setVisibility(View.GONE);
        return adView;
    }

    public static InterstitialAd createGiftInterstitial(Context context) {
        InterstitialAd giftInterstitialAd = new InterstitialAd(context);
        giftInterstitialAd.setAdUnitId(context.getResources().getString(R.string.interstitial_gift));
        giftInterstitialAd.loadAd(adRequest);
        return giftInterstitialAd;
    }

    public static InterstitialAd createOpenAppInterstitial(Context context, AdListener listener) {
        String id = context.getString(R.string.interstitial_open_app);
        // The test flag replaces the production id before the interstitial is built.
        if (BuildFlags.useTestAds) {
            id = context.getString(R.string.interstitial_test_id);
        }
        return createInterstitial(context, id, listener);
    }

    public static InterstitialAd createInterstitial(Context context, String adId, AdListener listener) {
        InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adId);
        if (listener != null) {
            interstitialAd.setAdListener(listener);
        }
        // Built fresh on each call, unlike the static adRequest, so it can include the test
        // device.
        interstitialAd.loadAd(buildAdRequest(context));
        return interstitialAd;
    }

    public static AdRequest buildAdRequest(Context context) {
        AdRequest.Builder builder = new AdRequest.Builder();
        if (BuildFlags.useTestAds) {
            builder.addTestDevice(getHashedDeviceId(context));
        }
        return builder.build();
    }

    // Upper-case MD5 hex of the device's Android ID, as used for test device registration
    public static String getHashedDeviceId(Context context) {
        // Reads the device's Android ID setting as a string.
        String string = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            // getBytes uses the platform's default charset.
            digester.update(string.getBytes());
            byte[] messageDigest = digester.digest();
            StringBuffer hexString = new StringBuffer();
            for (byte b : messageDigest) {
                // b & 255 turns the signed byte into 0..255. Byte -1 becomes 255, which is "ff",
                // and byte 10 becomes "a", padded to "0a". So each byte gives two digits and the
                // 16-byte digest gives 32 characters.
                String h = Integer.toHexString(b & 255);
                while (h.length() < 2) {
                    h = "0" + h;
                }
                hexString.append(h);
            }
            return hexString.toString().toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable, the error is printed and an empty string is returned.
            e.printStackTrace();
            return "";
        }
    }

    public static AdView createWeatherNewsBanner(Context context, AdListener listener) {
        String adsWeatherNews = context.getString(R.string.banner_medium_ad_weather_news);
        if (BuildFlags.useTestAds) {
            adsWeatherNews = context.getString(R.string.banner_test_id);
        }
        return createLargeBanner(context, adsWeatherNews, listener);
    }

    public static AdView createLargeBanner(Context context, String id, AdListener listener) {
        AdView largeAd = new AdView(context);
        largeAd.setAdSize(AdSize.LARGE_BANNER);
        largeAd.setAdUnitId(id);
        if (listener != null) {
            largeAd.setAdListener(listener);
        }
        // Hidden first, then loaded with buildAdRequest, so in test builds this device is
        // registered as a test device.
        largeAd.setVisibility(View.GONE);
        largeAd.loadAd(buildAdRequest(context));
        return largeAd;
    }

    public static AdView createPageBanner(Context context, AdListener listener) {
        String adsPage = context.getString(R.string.banner_medium_ad_page);
        if (BuildFlags.useTestAds) {
            adsPage = context.getString(R.string.banner_test_id);
        }
        // Uses the application context, as createExitAppBanner does.
        return createBanner(context.getApplicationContext(), adsPage, listener);
    }

    public static void showAdInContainer(ViewGroup container, AdView adView) {
        try {
            // Any exception is swallowed, and the container is left as it was at that point.
            if (BuildFlags.adsEnabled && adView != null) {
                // A view can have only one parent, so the ad is detached first. This removes every
                // view from the old parent, not just the ad.
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeAllViews();
                }
                container.setVisibility(View.VISIBLE);
                // Cleared so the container holds this ad alone.
                container.removeAllViews();
                container.addView(adView);
            }
        } catch (Exception e) {
        }
    }
}
