/*
 * Builds passport URLs that start or link a VK or Facebook login from the game page. Each URL is
 * the passport base plus a path, the configured passport app id and one token or user id. All four
 * public methods share one builder, so they differ only in path and parameter name.
 */
package com.talrotra.vmmo.auth;

import android.net.Uri;

import com.talrotra.vmmo.AppConfig;
import com.talrotra.vmmo.AppConfig.ConfigKey;

/**
 * Passport URLs that log the game in with a social login. Their paths differ from the
 * /login/vk and /login/fb links that PtxWebViewClient intercepts.
 */
public class AuthUrls {

    private static final String PASSPORT = "https://passport.game.example/";

    /**
     * Both values go through Uri.encode, so a token with a space ends as %20; the login test
     * checks that "fb token" gives access_token=fb%20token. The app id is read from AppConfig on
     * every call, so it follows the current config and server language.
     */
    private static String build(String path, String name, String value) {
        return PASSPORT + path + "?app_id=" + Uri.encode(AppConfig.getValue(ConfigKey.OAUTH_PASSPORT_APP_ID))
                + "&" + name + "=" + Uri.encode(value);
    }

    // First page for a stored VK login.
    public static String vkAuthUrl(String token) {
        return build("auth/vk", "access_token", token);
    }

    // First page for a current Facebook login.
    public static String fbAuthUrl(String token) {
        return build("auth/fb", "access_token", token);
    }

    // The page's VK login link while logged in to VK.
    public static String vkLoginUrl(String vkUserId) {
        return build("connect/vk", "user_id", vkUserId);
    }

    // The page's Facebook login link while logged in to Facebook.
    public static String fbLoginUrl(String token) {
        return build("connect/fb", "access_token", token);
    }
}
