/*
 * Stand-in for the VK Android SDK (sign-in service, not rebuilt): login scopes.
 */
package e.c.a.a.r;

public enum f_2 {
    OFFLINE
}
