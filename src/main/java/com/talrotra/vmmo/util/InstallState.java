/*
 * Tells a fresh install from an update by comparing the package's first-install and last-update
 * times in its PackageInfo.
 */
package com.talrotra.vmmo.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class InstallState {

    /**
     * True for a fresh install, false for an update over an older version: an update changes the
     * last update time but keeps the first install time.
     */
    public static boolean isFirstInstall(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.firstInstallTime == info.lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package manager cannot find the app's own package, the run is treated as a
            // fresh install.
            return true;
        }
    }
}
