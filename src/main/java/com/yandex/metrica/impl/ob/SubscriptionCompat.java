/*
 * Converts a subscription's MCC and MNC strings to Integers on API 29 and above.
 */
package com.yandex.metrica.impl.ob;

import android.annotation.TargetApi;
import android.telephony.SubscriptionInfo;

/**
 * API 29 reads MCC and MNC as strings; null where a subscription has none.
 */
@TargetApi(29)
public final class SubscriptionCompat {

    private SubscriptionCompat() {
    }

    public static Integer getMcc(SubscriptionInfo info) {
        return parse(info.getMccString());
    }

    public static Integer getMnc(SubscriptionInfo info) {
        return parse(info.getMncString());
    }

    private static Integer parse(String code) {
        // Integer.valueOf drops leading zeros, so MNC 01 becomes 1, as the bridges test expects. A
        // non-numeric string makes it throw NumberFormatException.
        return code == null ? null : Integer.valueOf(code);
    }
}
