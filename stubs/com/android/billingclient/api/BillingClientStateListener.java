/*
 * Stand-in for Google Play Billing (billing service, not rebuilt): the connection's state callbacks.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
