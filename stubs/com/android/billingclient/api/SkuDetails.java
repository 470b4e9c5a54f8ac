/*
 * Stand-in for Google Play Billing (billing service, not rebuilt): a product that can be bought.
 */
package com.android.billingclient.api;

public class SkuDetails {

    private final String sku;

    public SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
