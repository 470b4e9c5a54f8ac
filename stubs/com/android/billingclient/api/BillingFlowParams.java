/*
 * Stand-in for Google Play Billing (billing service, not rebuilt): what a billing flow buys.
 */
package com.android.billingclient.api;

public class BillingFlowParams {

    private SkuDetails skuDetails;
    private String developerPayload;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        // Sets the developer payload.
        public Builder b(String developerPayload) {
            params.developerPayload = developerPayload;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
