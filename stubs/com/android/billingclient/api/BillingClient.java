/*
 * Stand-in for Google Play Billing (billing service, not rebuilt). It answers unpaid: setup
 * finishes OK, a product query gives details for each product asked, and a billing flow ends
 * with USER_CANCELED, unless a test's own call to setNextPurchase has set the purchase that the
 * next flow completes. Completed purchases stay owned, in the app's SharedPreferences, until
 * consumed.
 */
package com.android.billingclient.api;

import static com.android.billingclient.api.BillingClient.BillingResponseCode.ERROR;
import static com.android.billingclient.api.BillingClient.BillingResponseCode.ITEM_NOT_OWNED;
import static com.android.billingclient.api.BillingClient.BillingResponseCode.OK;
import static com.android.billingclient.api.BillingClient.BillingResponseCode.USER_CANCELED;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ERROR = 6;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    private static final String OWNED = "owned";

    private static String nextPurchaseToken;
    private static String nextPurchaseSignature;

    private final Context context;
    private final PurchasesUpdatedListener listener;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing; the library's build() throws unless this was called, or when no listener
         * was set, and this stub allows both.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    // For tests only: the next billing flow completes a purchase with this token and signature.
    public static synchronized void setNextPurchase(String purchaseToken, String signature) {
        nextPurchaseToken = purchaseToken;
        nextPurchaseSignature = signature;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Answers OK at once on the caller's thread; the library connects asynchronously and can
        // report failure or a disconnect.
        stateListener.onBillingSetupFinished(new BillingResult(OK));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkus()) {
            // Any product id gets details here; the library returns only products set up for the
            // app.
            details.add(new SkuDetails(sku));
        }
        responseListener.onSkuDetailsResponse(new BillingResult(OK), details);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String token;
        String signature;
        synchronized (BillingClient.class) {
            token = nextPurchaseToken;
            signature = nextPurchaseSignature;
            nextPurchaseToken = null;
        }
        // No purchase screen appears, and the listener hears the result before this returns; the
        // library reports it later.
        if (token == null) {
            listener.onPurchasesUpdated(new BillingResult(USER_CANCELED), null);
            return new BillingResult(OK);
        }
        try {
            String json = new JSONObject()
                    .put("orderId", "GPA." + token)
                    .put("packageName", activity.getPackageName())
                    .put("productId", params.getSkuDetails().getSku())
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("obfuscatedAccountId", params.getObfuscatedAccountId())
                    .put("purchaseToken", token)
                    .toString();
            Purchase purchase = new Purchase(json, signature);
            JSONArray owned = owned();
            owned.put(new JSONObject().put("json", json).put("signature", signature));
            saveOwned(owned);
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(purchase);
            listener.onPurchasesUpdated(new BillingResult(OK), purchases);
        } catch (JSONException e) {
            listener.onPurchasesUpdated(new BillingResult(ERROR), null);
        }
        return new BillingResult(OK);
    }

    // Queries the purchases of the given type that are owned, not yet consumed.
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        // The skuType argument is ignored and every owned purchase is returned; the library
        // returns only purchases of that type.
        List<Purchase> purchases = new ArrayList<>();
        try {
            JSONArray owned = owned();
            for (int i = 0; i < owned.length(); i++) {
                JSONObject item = owned.getJSONObject(i);
                purchases.add(new Purchase(item.getString("json"), item.getString("signature")));
            }
        } catch (JSONException e) {
            responseListener.onQueryPurchasesResponse(new BillingResult(ERROR), null);
            return;
        }
        responseListener.onQueryPurchasesResponse(new BillingResult(OK), purchases);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        String token = params.getPurchaseToken();
        int code = ITEM_NOT_OWNED;
        try {
            JSONArray owned = owned();
            JSONArray kept = new JSONArray();
            for (int i = 0; i < owned.length(); i++) {
                JSONObject item = owned.getJSONObject(i);
                if (code != OK && token.equals(new Purchase(item.getString("json"), item.getString("signature")).getPurchaseToken())) {
                    code = OK;
                } else {
                    kept.put(item);
                }
            }
            saveOwned(kept);
        } catch (JSONException e) {
            code = ERROR;
        }
        responseListener.onConsumeResponse(new BillingResult(code), token);
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences("play_billing", Context.MODE_PRIVATE);
    }

    private JSONArray owned() throws JSONException {
        return new JSONArray(preferences().getString(OWNED, "[]"));
    }

    private void saveOwned(JSONArray owned) {
        preferences().edit().putString(OWNED, owned.toString()).apply();
    }
}
