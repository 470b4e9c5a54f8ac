/*
 * Keeps the app's connection settings in one private SharedPreferences file: the server language,
 * the version code of the last start, the VK token and user id, and a payment gateway URL. String
 * getters return null when nothing is stored, and the version getter returns 0. Every writer uses
 * apply, which updates the in-memory values at once and writes to disk in the background, so the
 * next read in the process sees the new value. It also reports whether the app may post
 * notifications.
 */
package com.talrotra.vmmo.util;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept across starts in the app's SharedPreferences.
 */
public class ConnectionUtils {

    /**
     * All keys share the file named here; renaming the file or any key loses what earlier starts
     * stored.
     */
    private static final String PREFERENCES_NAME = "connection";
    private static final String DEFAULT_SERVER = "defaultServer";
    private static final String VERSION_CODE = "versionCode";
    private static final String VK_TOKEN = "vkToken";
    private static final String VK_USER_ID = "vkUserId";
    private static final String PAYMENT_GATEWAY_URL = "paymentGatewayUrl";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * SharedPreferences treats putString(key, null) as removing the key, so every string setter
     * that goes through here can also clear its value.
     */
    private static void saveString(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    // The server language, "RU" or "EN"; null until the first start or the page stores one.
    public static String getDefaultServer(Context context) {
        return preferences(context).getString(DEFAULT_SERVER, null);
    }

    public static void saveDefaultServer(Context context, String server) {
        saveString(context, DEFAULT_SERVER, server);
    }

    // The version code that the previous start stored; 0 on the first start.
    public static int getLastSavedVersion(Context context) {
        return preferences(context).getInt(VERSION_CODE, 0);
    }

    public static void saveVersionCode(Context context, int versionCode) {
        // Written as an int, matching the getInt read in getLastSavedVersion; storing another type
        // under this key would make that read throw.
        preferences(context).edit().putInt(VERSION_CODE, versionCode).apply();
    }

    public static String getVkToken(Context context) {
        return preferences(context).getString(VK_TOKEN, null);
    }

    // A null token removes the stored one.
    public static void saveVkToken(Context context, String token) {
        saveString(context, VK_TOKEN, token);
    }

    public static String getVkUserId(Context context) {
        return preferences(context).getString(VK_USER_ID, null);
    }

    public static void saveVkUserId(Context context, String userId) {
        saveString(context, VK_USER_ID, userId);
    }

    public static String getPaymentGatewayUrl(Context context) {
        return preferences(context).getString(PAYMENT_GATEWAY_URL, null);
    }

    public static void savePaymentGatewayUrl(Context context, String url) {
        saveString(context, PAYMENT_GATEWAY_URL, url);
    }

    public static boolean canShowNotification(Context context) {
        // Returns false both when the NotificationManager service is unavailable and when the user
        // has turned off notifications for the app.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return manager != null && manager.areNotificationsEnabled();
    }
}
