/*
 * Stand-in for the VK Android SDK (sign-in service, not rebuilt): the login result callback.
 */
package com.vk.api.sdk.auth;

public interface VKAuthCallback {
    void onLogin(VKAccessToken token);

    // Login failed or was canceled.
    void onLoginFailed(int errorCode);
}
