/*
 * A single stateless Function1 that asks a SubscriptionManager for its active subscriptions. It
 * fits the lookup parameter of SafeServiceCaller.call.
 */
package com.yandex.metrica.impl.ob;

import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import java.util.List;

import kotlin.jvm.functions.Function1;

/**
 * The active subscriptions of a SubscriptionManager.
 */
public final class ServiceLookup implements Function1<SubscriptionManager, List<SubscriptionInfo>> {

    public static final ServiceLookup INSTANCE = new ServiceLookup();

    private ServiceLookup() {
    }

    @Override
    public List<SubscriptionInfo> invoke(SubscriptionManager manager) {
        // This can return null when there are no active subscriptions. The bridges test shows the
        // reader turning null into an empty list.
        return manager.getActiveSubscriptionInfoList();
    }
}
