/*
 * Stand-in for the VK Android SDK (sign-in service, not rebuilt): the login result callback.
 */
package e.c.a.a.r;

public interface b {
    // Login failed or was canceled.
    void a(int errorCode);

    // Logged in.
    void b(a accessToken);
}
