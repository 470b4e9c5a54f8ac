/*
 * Fetches a system service by name and applies a lookup function to it. A missing service, or any
 * exception thrown during the fetch or the lookup, becomes a logged warning and a null result.
 * Callers must therefore treat null as "no data".
 */
package com.yandex.metrica.impl.ob;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import kotlin.jvm.functions.Function1;

public final class SafeServiceCaller {

    private SafeServiceCaller() {
    }

    /**
     * Applies the lookup to the named system service; null where the service is missing or the
     * call throws.
     */
    @SuppressWarnings("unchecked")
    public static <T, R> R call(Function1<T, R> lookup, Context context, String serviceName, String whatFor, String managerName) {
        try {
            // The cast to T is unchecked. A service of the wrong type only fails inside
            // lookup.invoke, and that ClassCastException is caught below like any other Exception.
            T service = (T) context.getSystemService(serviceName);
            if (service == null) {
                Log.w("SafeServiceCaller", managerName + " is not available for " + whatFor);
                return null;
            }
            return lookup.invoke(service);
        } catch (Exception e) {
            // Only Exception is caught, so Errors still propagate. The SecurityException that the
            // bridges test makes the subscription service throw ends up here.
            Log.w("SafeServiceCaller", "Exception while " + whatFor + " from " + managerName, e);
            return null;
        }
    }

    public static boolean isApiLevelAtLeast(int level) {
        return Build.VERSION.SDK_INT >= level;
    }
}
