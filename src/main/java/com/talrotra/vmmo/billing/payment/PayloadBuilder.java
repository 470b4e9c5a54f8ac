/*
 * Joins a game id, a user id, the fixed word "empty", the app's version code and a caller's
 * payload into one colon-separated string, which is logged and returned. For example, "7", "42",
 * version 13 and "x" give "7:42:empty:13:x".
 */
package com.talrotra.vmmo.billing.payment;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.regex.Pattern;

public class PayloadBuilder {

    /**
     * Matches the five fields buildPayload writes when both ids are digits; the fourth field
     * accepts digits and '+'.
     */
    private static final Pattern payloadSamplePattern = Pattern.compile("(\\d+):(\\d+):(.*):([\\d\\+]+):(.+)");

    public static String buildPayload(Context context, String payload, String gameId, String userId) {
        String payloadResult = gameId + ":" + userId;
        payloadResult = payloadResult + ":empty";
        payloadResult = payloadResult + ":" + getVersionCode(context);
        payloadResult = payloadResult + ":" + payload;
        Log.i("Payload", "payload: " + payloadResult);
        return payloadResult;
    }

    /**
     * Returns 0 if the package manager cannot find this app's own package, since that exception is
     * swallowed.
     */
    public static int getVersionCode(Context context) {
        int version = 0;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return version;
    }
}
