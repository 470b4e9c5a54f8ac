/*
 * Stand-in for the VK Android SDK (sign-in service, not rebuilt): a login's access token.
 */
package e.c.a.a.r;

public class a {

    private final String accessToken;
    private final String userId;

    public a(String accessToken, String userId) {
        this.accessToken = accessToken;
        this.userId = userId;
    }

    public String b() {
        return accessToken;
    }

    public String d() {
        return userId;
    }
}
