package com.alriro.weather.forecast.live.wallpaper.weather;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.alriro.weather.forecast.live.wallpaper.weather.listeners.location.LocationListener2;
import com.alriro.weather.forecast.live.wallpaper.weather.listeners.temperature.TemperatureListener;
import com.alriro.weather.forecast.live.wallpaper.weather.listeners.timetick.TimeTickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * What the screens share: the ads built once by MainActivity, and the settings subjects that
 * pages, the drawer and the lock screen register with to follow unit, time and place changes.
 */
public class WeatherConstants {
    public static AdView pageBanner, standardBanner, middleBanner, exitAppBanner, radarAdView;
    public static InterstitialAd giftInterstitial;
    public static boolean lockSettingPending = false;
    public static String feedbackId = "weather_feedback";
    public static final String FEEDBACK_EMAIL = "feedback@website.example";

    /** Temperature unit: registered temperature listeners redraw. */
    public static final Setting TemperatureUnitSetting = new Setting();
    /** Distance unit: registered temperature listeners redraw, as for any unit. */
    public static final Setting DistanceUnitSetting = new Setting();
    /** Minute tick and time format: registered time tick listeners redraw. */
    public static final Setting TimeFormatSetting = new Setting();

    public static class Setting {
        private final List<Object> observers = new ArrayList<>();

        public void register(Object observer) {
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        }

        public void unregister(Object observer) {
            observers.remove(observer);
        }

        /** Tells every registered observer, through each listener interface it has. */
        public void refresh() {
            for (Object observer : new ArrayList<>(observers)) {
                if (this != TimeFormatSetting && observer instanceof TemperatureListener) {
                    ((TemperatureListener) observer).onTemperatureUnitChanged();
                }
                if (this == TimeFormatSetting && observer instanceof TimeTickListener) {
                    ((TimeTickListener) observer).onTimeTick();
                }
            }
        }
    }
}
