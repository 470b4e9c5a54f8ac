/*
 * Stand-in for Play in-app updates (store service, not rebuilt): makes the update manager. It
 * reports no update available unless a test's own call to setUpdate has set one.
 */
package e.b.a.e.a.a;

import android.content.Context;

public class c_2 {

    public static b a(Context context) {
        return new b(context);
    }

    // For tests only: the availability (1 none, 2 available, 3 in progress) and priority that
    // the store reports from now on.
    public static void setUpdate(Context context, int availability, int priority) {
        b.preferences(context).edit().putInt("availability", availability).putInt("priority", priority).apply();
    }
}
