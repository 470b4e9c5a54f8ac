/*
 * Stand-in for the VK Android SDK (sign-in service, not rebuilt): the token-expired handler that
 * the app hands to VK.addTokenExpiredHandler.
 */
package com.vk.api.sdk;

public interface VKTokenExpiredHandler {
    void onTokenExpired();
}
