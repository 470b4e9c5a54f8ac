/*
 * Stand-in for the VK Android SDK (sign-in service, not rebuilt): its entry class. Logged out at
 * first; a login is kept in SharedPreferences across starts and read back by initialize. login
 * starts a login screen for a result; onActivityResult takes that result: RESULT_OK with "access_token" and
 * "user_id" (and optionally "expires_in" seconds) in the extras logs in.
 */
package com.vk.api.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;

import java.util.ArrayList;
import java.util.Collection;

public class VK {

    public static final int REQUEST_CODE = 0x7c1;
    public static final String LOGIN_ACTION = "com.vk.api.sdk.LOGIN";
    public static final String EXTRA_TOKEN = "access_token";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_EXPIRES_IN = "expires_in";
    public static final int ERROR_CANCELED = -102;
    public static final int ERROR_FAILED = -101;

    private static final String EXPIRES_AT = "expires_at";

    private static VKTokenExpiredHandler tokenExpiredHandler;
    private static Context appContext;

    private static SharedPreferences preferences() {
        return appContext.getSharedPreferences("vk_sdk", Context.MODE_PRIVATE);
    }

    // Sets the handler told when a stored token has expired.
    public static void addTokenExpiredHandler(VKTokenExpiredHandler handler) {
        // Keeps a single handler, each call replacing the last, where the SDK's
        // addTokenExpiredHandler adds to a list.
        tokenExpiredHandler = handler;
    }

    // Initializes the SDK: reads the stored login back and drops it when its token has expired.
    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
        long expiresAt = preferences().getLong(EXPIRES_AT, 0L);
        if (isLoggedIn() && expiresAt != 0L && System.currentTimeMillis() >= expiresAt) {
            logout();
            if (tokenExpiredHandler != null) {
                tokenExpiredHandler.onTokenExpired();
            }
        }
    }

    // Whether a login is stored.
    public static boolean isLoggedIn() {
        return appContext != null && preferences().getString(EXTRA_TOKEN, null) != null;
    }

    // Starts the login screen for the given scopes.
    public static void login(Activity activity, Collection<VKScope> scopes) {
        ArrayList<String> names = new ArrayList<>();
        for (VKScope scope : scopes) {
            names.add(scope.name().toLowerCase());
        }
        // Starts whatever activity answers LOGIN_ACTION, where the SDK opens the VK app's
        // authorization or a web page.
        Intent intent = new Intent(LOGIN_ACTION).putStringArrayListExtra("scope", names);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    // Logs out.
    public static void logout() {
        preferences().edit().clear().apply();
    }

    // Takes the login screen's result; false for any other request code.
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKAuthCallback callback) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
        if (resultCode != Activity.RESULT_OK || token == null) {
            callback.onLoginFailed(resultCode == Activity.RESULT_CANCELED ? ERROR_CANCELED : ERROR_FAILED);
            return true;
        }
        long expiresIn = data.getLongExtra(EXTRA_EXPIRES_IN, 0L);
        String userId = data.getStringExtra(EXTRA_USER_ID);
        preferences().edit()
                .putString(EXTRA_TOKEN, token)
                .putString(EXTRA_USER_ID, userId)
                .putLong(EXPIRES_AT, expiresIn == 0L ? 0L : System.currentTimeMillis() + expiresIn * 1000L)
                .apply();
        callback.onLogin(new VKAccessToken(token, userId));
        return true;
    }
}
