/*
 * Opens store pages and a share chooser through implicit intents. rateApp, openDeveloperPage and
 * openProApp each try the store app's own URI scheme first and fall back to a web page. shareApp
 * builds one targeted send intent for each keyword that matches an installed app and offers them
 * in a chooser. Errors left after the fallback are swallowed, so the caller gets no signal when
 * nothing opens.
 */
package com.alriro.weather.forecast.live.wallpaper.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ShareHelper {
    public static void rateApp(Context context) {
        Intent rateIntent = new Intent(Intent.ACTION_VIEW);
        // FLAG_ACTIVITY_NEW_TASK lets the intent start from a context that is not an Activity.
        rateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            rateIntent.setData(Uri.parse("market://details?id=com.sampledev.weather.forecast.live.wallpaper"));
            context.startActivity(rateIntent);
        } catch (ActivityNotFoundException e) {
            try {
                rateIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.sampledev.weather.forecast.live.wallpaper"));
                context.startActivity(rateIntent);
            } catch (Exception e2) {
            }
        }
    }

    public static void openDeveloperPage(Context context) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // Uses the same two-step fallback as rateApp, here for the developer listing.
            i.setData(Uri.parse("market://developer?id=Sampledev"));
            context.startActivity(i);
        } catch (ActivityNotFoundException e) {
            try {
                i.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Sampledev"));
                context.startActivity(i);
            } catch (Exception e2) {
            }
        }
    }

    public static void openProApp(Context context) {
        Intent rateIntent = new Intent(Intent.ACTION_VIEW);
        rateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // Uses the same two-step fallback as rateApp, here for the pro listing.
            rateIntent.setData(Uri.parse("market://details?id=com.sampledev.weather.forecast.live.wallpaper.pro"));
            context.startActivity(rateIntent);
        } catch (ActivityNotFoundException e) {
            try {
                rateIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.sampledev.weather.forecast.live.wallpaper.pro"));
                context.startActivity(rateIntent);
            } catch (Exception e2) {
            }
        }
    }

    public static void shareApp(Context context) {
        if (context != null) {
            // Each keyword is matched as a substring of package and activity names, and this order
            // decides which match becomes the chooser's main target.
            String[] appsMore = new String[]{"facebook", "twitter", "plus", "line", "zalo", "gmail"};
            List<Intent> targetedShareIntents = new ArrayList<>();
            for (String s : appsMore) {
                Intent intent = createShareIntentFor(context, s);
                if (intent != null) {
                    targetedShareIntents.add(intent);
                }
            }
            // With no matches, nothing is shown.
            if (!targetedShareIntents.isEmpty()) {
                try {
                    // The first intent found is removed to become the chooser's base, and the rest
                    // become extra initial intents. With three matches there is one base and two
                    // extras. With one match the extras array is empty.
                    Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Share app");
                    chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[targetedShareIntents.size()]));
                    context.startActivity(chooserIntent);
                } catch (Exception e) {
                }
            }
        }
    }

    // Builds a share intent targeted at the first installed app whose package or activity name contains the keyword
    private static Intent createShareIntentFor(Context context, String packageName) {
        boolean checkShare = false;
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // The "gmail" keyword queries with a wildcard MIME type and the others with text/plain, so
        // each keyword runs its own query.
        if (packageName.equals("gmail")) {
            shareIntent.setType("*/*");
        } else {
            shareIntent.setType("text/plain");
        }
        List<ResolveInfo> appShareInfos = context.getPackageManager().queryIntentActivities(shareIntent, 0);
        if (appShareInfos.isEmpty()) {
            return null;
        }
        for (ResolveInfo resolveInfo : appShareInfos) {
            // Names are lower-cased before the contains test, so only lowercase keywords can
            // match. The first matching entry in query order wins.
            if (resolveInfo.activityInfo.packageName.toLowerCase().contains(packageName) || resolveInfo.activityInfo.name.toLowerCase().contains(packageName)) {
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Android Weather app");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=com.sampledev.weather.forecast.live.wallpaper");
                // setPackage limits the send intent to that single app.
                shareIntent.setPackage(resolveInfo.activityInfo.packageName);
                checkShare = true;
                break;
            }
        }
        if (checkShare) {
            return shareIntent;
        }
        // Returns null when no resolved app's package or activity name contains the keyword.
        return null;
    }
}
