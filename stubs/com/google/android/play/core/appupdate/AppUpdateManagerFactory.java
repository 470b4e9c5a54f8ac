/*
 * Stand-in for Play in-app updates (store service, not rebuilt): makes the update manager. It
 * reports no update available unless a test's own call to setUpdate has set one.
 */
package com.google.android.play.core.appupdate;

import android.content.Context;

public class AppUpdateManagerFactory {

    public static AppUpdateManager create(Context context) {
        return new AppUpdateManager(context);
    }

    // For tests only: the UpdateAvailability and priority that the store reports from now on.
    public static void setUpdate(Context context, int availability, int priority) {
        AppUpdateManager.preferences(context).edit().putInt("availability", availability).putInt("priority", priority).apply();
    }
}
