/*
 * Reads and writes the WebView cookies the game server uses to identify the device. setCookies
 * picks the target URLs by build type and calls setCookiesFor for each one. setCookiesFor writes
 * device, screen and install-source cookies, plus an optional cookie whose name comes from config,
 * then syncs. getCookieValue looks up one cookie for the configured home URL.
 */
package com.talrotra.vmmo;

import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.talrotra.vmmo.AppConfig.ConfigKey;

public class CookieHelper {

    /**
     * Method for getting cookie value by cookie name.
     *
     * @param cookieName - cookie name that in cookie string exist
     * @return null if name of cookie not found or cookie is empty or exception
     *         than cookie value
     */
    public static String getCookieValue(String cookieName) {
        try {
            final CookieManager cookieManager = CookieManager.getInstance();
            // Any failure in this chain, including no cookie string for the URL, lands in the
            // catch below and yields null.
            final String[] cookies = cookieManager.getCookie(AppConfig.getValue(ConfigKey.URL_HOME)).split(";");
            for (final String cookie : cookies) {
                final String[] pair = cookie.split("=");
                // Entries whose value is empty or itself contains "=" do not split into exactly
                // two parts and are skipped, so "sid=a=b" never matches. Names are compared
                // trimmed and case-insensitively.
                if (pair.length != 2) {
                    continue;
                }

                if (pair[0].trim().equalsIgnoreCase(cookieName)) {
                    return pair[1].trim();
                }
            }

        } catch (Exception e) {
            Log.e("Cookies", "Cannot get cookie " + cookieName);
        }

        return null;
    }

    public static void setCookies(Activity activity, String virusCookieValue) {
        String url;

        // MF builds get cookies on two fixed portal URLs; other builds use the configured home URL
        // only.
        if (!ClientInfo.isMfBuild(activity)) {
            url = AppConfig.getValue(ConfigKey.URL_HOME);
        } else {
            setCookiesFor(activity, "https://gp.portal-one.example/", virusCookieValue);
            url = "https://gp.portal-two.example/";
        }

        setCookiesFor(activity, url, virusCookieValue);
    }

    public static void setCookiesFor(Activity activity, String url, String virusCookieValue) {
        CookieSyncManager.createInstance(activity);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie(".portal-main.example", "ptxDevice=Android");

        boolean shouldSetDeviceCookie = true;
        if (ClientInfo.isMfBuild(activity)) {
            // For MF builds, the plain device cookie on the URL is written only on KitKat or
            // newer, while the version and screen cookies are always written. Non-MF builds always
            // get the device cookie.
            shouldSetDeviceCookie = isKitKatOrNewer();

            cookieManager.setCookie(url, "ptxDeviceVersion=" + Build.VERSION.SDK_INT);
            cookieManager.setCookie(url, "ptxScreenClass=" + ClientInfo.getScreenClass(activity));
            cookieManager.setCookie(url, "ptxScreenScale=" + ClientInfo.getScreenScale(activity));
        }

        if (shouldSetDeviceCookie) {
            cookieManager.setCookie(url, "ptxDevice=Android");
        }

        cookieManager.setCookie(url, "ptxInstallSrc=" + AppConfig.getValue(ConfigKey.INSTALLATION_SOURCE));
        cookieManager.setCookie(url, "ptxScreenWidth=" + ClientInfo.getScreenWidth(activity));

        // A null value, as passed by MainWebActivity at start-up, skips this cookie entirely.
        if (virusCookieValue != null) {
            String virusCookieName = AppConfig.getValue(ConfigKey.COOKIE_VIRUS_KEY);
            cookieManager.setCookie(url, virusCookieName + "=" + virusCookieValue);
        }

        // CookieSyncManager.createInstance at the top of this method must have run before
        // getInstance is called here.
        CookieSyncManager.getInstance().sync();
    }

    private static boolean isKitKatOrNewer() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
