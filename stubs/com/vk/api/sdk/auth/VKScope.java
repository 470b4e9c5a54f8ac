/*
 * Stand-in for the VK Android SDK (sign-in service, not rebuilt): login scopes.
 */
package com.vk.api.sdk.auth;

public enum VKScope {
    /**
     * Only OFFLINE is defined here; the SDK's enum has many more scopes.
     */
    OFFLINE
}
