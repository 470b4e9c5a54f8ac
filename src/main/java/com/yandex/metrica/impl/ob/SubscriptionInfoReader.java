/*
 * Reads the device's active SIM subscriptions through the telephony subscription service and maps
 * each one to a SimInfo with MCC, MNC, data-roaming flag and carrier name. The service call goes
 * through SafeServiceCaller with ServiceLookup, and a null result from it becomes an empty list,
 * so callers never receive null.
 */
package com.yandex.metrica.impl.ob;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;

import com.yandex.metrica.DoNotInline;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

@TargetApi(Build.VERSION_CODES.M)
@DoNotInline
public final class SubscriptionInfoReader {

    @NotNull
    public static final SubscriptionInfoReader INSTANCE = new SubscriptionInfoReader();

    private SubscriptionInfoReader() {
    }

    @NotNull
    public static final List<SimInfo> getActiveSubscriptions(@NotNull Context context) {
        List<SubscriptionInfo> list = SafeServiceCaller.call(
                ServiceLookup.INSTANCE,
                context,
                Context.TELEPHONY_SUBSCRIPTION_SERVICE,
                "getting active subcription info list",
                "SubscriptionManager"
        );
        List<SimInfo> result;
        if (list != null) {
            // The capacity is the subscription list's size, so adding one SimInfo per entry never
            // grows the array.
            ArrayList<SimInfo> simInfos = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(list, 10));
            for (SubscriptionInfo info : list) {
                // From Q on, MCC and MNC come through SubscriptionCompat; below Q, the int getters
                // are boxed.
                Integer mcc = SafeServiceCaller.isApiLevelAtLeast(Build.VERSION_CODES.Q) ? SubscriptionCompat.getMcc(info) : Integer.valueOf(info.getMcc());
                Integer mnc = SafeServiceCaller.isApiLevelAtLeast(Build.VERSION_CODES.Q) ? SubscriptionCompat.getMnc(info) : Integer.valueOf(info.getMnc());
                CharSequence carrierName = info.getCarrierName();
                // Roaming is true only when getDataRoaming returns exactly 1, and a missing
                // carrier name stays null.
                simInfos.add(new SimInfo(mcc, mnc, info.getDataRoaming() == 1, carrierName != null ? carrierName.toString() : null));
            }
            result = simInfos;
        } else {
            result = CollectionsKt.emptyList();
        }
        return result;
    }
}
