package com.alriro.weather.forecast.live.wallpaper.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.alriro.weather.forecast.live.wallpaper.R;
import com.alriro.weather.forecast.live.wallpaper.weather.WeatherConstants;
import com.utility.SharedPreference;

/**
 * Feedback by e-mail: the drawer's rows send it, and on leaving the app a prompt asks for it,
 * at most the number of times given.
 */
public class FeedbackSender {
    private static boolean feedbackSent = false;

    /**
     * Shows the prompt unless it was shown the given number of times already. Either answer
     * counts as handled, which isFeedbackSent then reports. Returns whether it was shown.
     */
    public static boolean showFeedback(final Activity activity, int maxTimes, String feedbackId, final String subject) {
        String key = "FEEDBACK_PROMPTS_" + feedbackId;
        int shown = SharedPreference.getInt(activity, key, 0);
        if (shown >= maxTimes) {
            return false;
        }
        SharedPreference.setInt(activity, key, shown + 1);
        new AlertDialog.Builder(activity)
                .setMessage(R.string.feedback_hint_str)
                .setPositiveButton(R.string.btn_yes, (dialog, which) -> {
                    sendFeedback(activity, WeatherConstants.FEEDBACK_EMAIL, subject,
                            activity.getString(R.string.feedback_hint_str));
                    feedbackSent = true;
                })
                .setNegativeButton(R.string.btn_no, (dialog, which) -> feedbackSent = true)
                .setCancelable(false)
                .show();
        return true;
    }

    public static boolean isFeedbackSent() {
        return feedbackSent;
    }

    public static void setFeedbackSent(boolean sent) {
        feedbackSent = sent;
    }

    /** Opens the mail app with the address, the subject and the hint as the body. */
    public static void sendFeedback(Context context, String email, String subject, String hint) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, hint);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
