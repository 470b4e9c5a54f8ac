/*
 * Stand-in for the Facebook Android SDK (sign-in service, not rebuilt): logs in through a login
 * screen started for a result, and out. RESULT_OK with "access_token" and "user_id" (and
 * optionally "expires_in" seconds) in the result's extras logs in.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

    public static final int REQUEST_CODE = 64206;
    public static final String LOGIN_ACTION = "com.facebook.LOGIN";
    public static final String EXTRA_TOKEN = "access_token";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_EXPIRES_IN = "expires_in";

    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Impl) callbackManager).callback = callback;
    }

    // Starts the login screen asking for the given permissions.
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // Starts whatever activity answers LOGIN_ACTION, where the SDK opens its own login
        // activity or a browser tab.
        Intent intent = new Intent(LOGIN_ACTION).putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    // Logs out.
    public void logOut() {
        // Only the stored token is cleared, while the SDK's logout also clears the current
        // profile.
        AccessToken.setCurrentAccessToken(null);
    }

    public void onLoginResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
        if (resultCode == Activity.RESULT_OK && token != null) {
            long expiresIn = data.getLongExtra(EXTRA_EXPIRES_IN, 0L);
            AccessToken accessToken = new AccessToken(token, data.getStringExtra(EXTRA_USER_ID),
                    expiresIn == 0L ? 0L : System.currentTimeMillis() + expiresIn * 1000L);
            AccessToken.setCurrentAccessToken(accessToken);
            callback.onSuccess(new LoginResult(accessToken));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else {
            callback.onError(new FacebookException("Login failed"));
        }
    }
}
