/*
 * Stand-in for the VK Android SDK (sign-in service, not rebuilt): a login's access token.
 */
package com.vk.api.sdk.auth;

public class VKAccessToken {

    private final String accessToken;
    private final String userId;

    /**
     * Made from the token and user id directly, while the SDK builds its token from a map of login
     * parameters.
     */
    public VKAccessToken(String accessToken, String userId) {
        this.accessToken = accessToken;
        this.userId = userId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getUserId() {
        return userId;
    }
}
