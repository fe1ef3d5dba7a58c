package com.alriro.weather.forecast.live.wallpaper.util;

import android.content.Context;

import com.alriro.weather.forecast.live.wallpaper.database.PreferenceHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Times of a place: a time in milliseconds shown at the place's UTC offset (in milliseconds),
 * and today's date on this device.
 */
public class TimeFormatter {

    /** The time with the pattern at the given UTC offset. */
    public static String formatTime(long millis, int offsetMillis, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis + offsetMillis));
    }

    /** Now, at the given UTC offset. */
    public static String formatTime(int offsetMillis, String pattern) {
        return formatTime(System.currentTimeMillis(), offsetMillis, pattern);
    }

    /** The day of the time, as a heading. */
    public static String formatTime(long millis, int offsetMillis, Context context) {
        return formatTime(millis, offsetMillis, "EEEE, dd MMM");
    }

    public static String formatDate(long millis, int offsetMillis, String pattern, Context context) {
        return formatTime(millis, offsetMillis, pattern);
    }

    public static String formatDate(long millis, int offsetMillis, Context context) {
        return formatTime(millis, offsetMillis, "EEE, dd MMM");
    }

    /** The date and the clock time in the user's time format. */
    public static String formatDateTime(long millis, int offsetMillis, Context context) {
        return formatTime(millis, offsetMillis, "dd MMM " + clockPattern(context));
    }

    public static String getHourText(long millis, int offsetMillis, Context context) {
        return formatTime(millis, offsetMillis, clockPattern(context));
    }

    /** Today, on this device, with the pattern. */
    public static String formatToday(Context context, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    public static String getCurrentDate(Context context) {
        return formatToday(context, "dd MMM");
    }

    private static String clockPattern(Context context) {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context)) ? "hh:mm a" : "HH:mm";
    }
}
