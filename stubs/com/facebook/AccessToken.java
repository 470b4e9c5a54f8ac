/*
 * Stand-in for the Facebook Android SDK (sign-in service, not rebuilt): a login's access token.
 * The current token is kept in the app's SharedPreferences across starts; none at first.
 */
package com.facebook;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

public class AccessToken {

    private static final String TOKEN = "token";
    private static final String USER_ID = "user_id";
    private static final String EXPIRES_AT = "expires_at";

    private final String token;
    private final String userId;
    private final long expiresAt;

    /**
     * Takes only the token, user id and an expiry in epoch milliseconds, unlike the SDK's
     * constructor, which also takes the application id, permission sets and dates.
     */
    public AccessToken(String token, String userId, long expiresAt) {
        this.token = token;
        this.userId = userId;
        this.expiresAt = expiresAt;
    }

    private static SharedPreferences preferences() {
        return ActivityThread.currentApplication().getSharedPreferences("com.facebook.AccessTokenManager", Context.MODE_PRIVATE);
    }

    public static AccessToken getCurrentAccessToken() {
        SharedPreferences preferences = preferences();
        String token = preferences.getString(TOKEN, null);
        return token == null ? null
                : new AccessToken(token, preferences.getString(USER_ID, null), preferences.getLong(EXPIRES_AT, 0L));
    }

    // A null token logs out.
    public static void setCurrentAccessToken(AccessToken accessToken) {
        SharedPreferences.Editor editor = preferences().edit().clear();
        if (accessToken != null) {
            editor.putString(TOKEN, accessToken.token)
                    .putString(USER_ID, accessToken.userId)
                    .putLong(EXPIRES_AT, accessToken.expiresAt);
        }
        editor.apply();
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    // Whether the token has expired; 0 never expires.
    public boolean isExpired() {
        return expiresAt != 0L && System.currentTimeMillis() >= expiresAt;
    }
}
