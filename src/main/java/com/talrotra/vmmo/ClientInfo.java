/*
 * Collects device and build facts for the server: screen width class, scale, version code and
 * install source. buildClientHeader packs these into one header string, and CookieHelper sends
 * them as cookies. The build checks compare the application package name against fixed prefixes.
 */
package com.talrotra.vmmo;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import com.talrotra.vmmo.AppConfig.ConfigKey;

public class ClientInfo {

    public static String buildClientHeader(Activity activity) {
        String game = "MF";
        int version = getVersionCode(activity);
        int screenClass = getScreenClass(activity);
        float scale = getScreenScale(activity);

        String installSource = AppConfig.getValue(ConfigKey.INSTALLATION_SOURCE);

        // Density is sent as a fixed 320 rather than read from the display; the real density
        // enters only through the scale value.
        int density = 320;
        return String.format("Talrotra-Custom-Client:Device=Android-Game=%s-Version=%d-Screen.Class=%d-Screen.Density=%d-Screen.Scale=%s-Hints=None-Animation=false-InstallationSource=%s-FriendInviteWay=ShareAction",
                game,
                version,
                screenClass,
                density,
                scale,
                installSource);
    }

    /**
     * Buckets the raw pixel width: 1080 gives 640, 540 gives 480, and anything below 480 gives
     * 240.
     */
    public static int getScreenClass(Activity activity) {
        int width = getScreenWidth(activity);

        if (width >= 640) {
            return 640;
        }
        if (width >= 480) {
            return 480;
        }
        return 240;
    }

    public static float getScreenScale(Activity activity) {
        int screenClass = getScreenClass(activity);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Width in density-independent pixels divided by the class. For example, 1080 px at
        // density 3.0 is 360 dp, and with class 640 the scale is 0.5625.
        return displayMetrics.widthPixels / displayMetrics.density / screenClass;
    }

    public static int getScreenWidth(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    private static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup is for this app's own package, so a failure is treated as an
            // unrecoverable state.
            throw new IllegalStateException("Can't get version code");
        }
    }

    public static boolean isMfBuild(Context context) {
        return context.getApplicationContext().getPackageName().startsWith("com.talrotra.mf");
    }

    public static boolean isWosBuild(Context context) {
        return context.getApplicationContext().getPackageName().startsWith("com.talrotra.wos");
    }
}
