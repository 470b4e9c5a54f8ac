/*
 * Stand-in for the VK Android SDK (sign-in service, not rebuilt): the token-expired handler that
 * the app hands to d_2.a.
 */
package e.c.a.a;

public interface q {
    // Called when the stored login's token has expired.
    void a();
}
