/*
 * Stand-in for Google Play Billing (billing service, not rebuilt): the answer to a consumption.
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
