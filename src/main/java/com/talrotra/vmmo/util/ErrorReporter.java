/*
 * Writes each refused cleartext URL to the Android log at error level under the ErrorReporter tag;
 * nothing else is recorded.
 */
package com.talrotra.vmmo.util;

import android.util.Log;

public class ErrorReporter {

    // A page that the WebView refused to load over plain http.
    public static void reportCleartextUrl(String url) {
        Log.e("ErrorReporter", "Cleartext traffic not permitted: " + url);
    }
}
