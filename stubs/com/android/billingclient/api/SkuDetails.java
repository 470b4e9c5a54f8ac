/*
 * Stand-in for Google Play Billing (billing service, not rebuilt): a product that can be bought.
 */
package com.android.billingclient.api;

public class SkuDetails {

    private final String sku;
    private final String type;

    public SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }
}
