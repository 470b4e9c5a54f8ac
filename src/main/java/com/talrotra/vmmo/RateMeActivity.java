/*
 * Decides when to prompt for a store rating and shows the prompt page. Timing lives in
 * SharedPreferences under "appRater": the last prompt time and a gap in days that grows with each
 * prompt. A flag there ends prompting once the user taps rate.
 */
package com.talrotra.vmmo;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;

import java.util.concurrent.TimeUnit;

public class RateMeActivity extends BaseWebViewActivity {

    public static boolean shouldShowRateDialog(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("appRater", Context.MODE_PRIVATE);
        if (preferences.getBoolean("dontShowAgain", false)) {
            return false;
        }

        long launchDate = preferences.getLong("launchDate", 0L);
        long gapDays = preferences.getLong("gapBeforeNextLaunch", 0L);

        // The first call only starts the clock with a one-day gap. Because the check below needs a
        // full day to pass, that call returns false.
        if (launchDate == 0) {
            gapDays = 1L;
            launchDate = System.currentTimeMillis();
            saveLaunchDate(preferences, launchDate, gapDays);
        }

        boolean showRate = (System.currentTimeMillis() >= (launchDate + TimeUnit.DAYS.toMillis(gapDays)));

        if (showRate) {
            // The checks run from the largest gap down, so each prompt advances exactly one step:
            // 1 becomes 3, 3 becomes 7, 7 becomes 14, and 14 matches none and stays. In the
            // opposite order, a gap of 1 would jump straight to 14. For example, with a first
            // launch on day 0, prompts fall on days 1, 4 and 11, then every 14 days.
            if (gapDays == 7L) {
                gapDays = 14L;
            }

            if (gapDays == 3L) {
                gapDays = 7L;
            }

            if (gapDays == 1L) {
                gapDays = 3L;
            }

            // The clock restarts from now rather than from the old launch date, so a late launch
            // does not shorten the next gap.
            saveLaunchDate(preferences, System.currentTimeMillis(), gapDays);
        }

        return showRate;
    }

    private static void saveLaunchDate(SharedPreferences preferences, Long launchDate, Long gapDays) {
        SharedPreferences.Editor editor = preferences.edit();

        editor.putLong("launchDate", launchDate);
        editor.putLong("gapBeforeNextLaunch", gapDays);
        editor.apply();
    }

    @Override
    protected String getAssetPath() {
        return (AppConfig.isRussianLocale())
                ? "html/rate-page-ru.html"
                : "html/rate-page-en.html";
    }

    @JavascriptInterface
    public void buttonRateOnClick() {
        String appPackage = getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage));

        if (getPackageManager().queryIntentActivities(intent, 0).size() == 0) {
            Log.e("AppRater", "AppPackage: " + appPackage);
            Log.e("AppRater", "Can't find market:// scheme");
        }

        SharedPreferences preferences = getSharedPreferences("appRater", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        // Stored before opening the store, so prompting stops even if no store app can handle the
        // intent.
        editor.putBoolean("dontShowAgain", true);
        editor.apply();

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("AppRater", "No store app to rate in");
        }

        finish();
    }
}
