package com.talrotra.vmmo.billing;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.talrotra.vmmo.AppConfig;
import com.talrotra.vmmo.MainWebActivity;
import com.talrotra.vmmo.billing.payment.PayloadBuilder;
import com.talrotra.vmmo.billing.payment.PurchaseVerifyListener;
import com.talrotra.vmmo.billing.payment.PurchaseVerifyTask;
import com.talrotra.vmmo.util.ConnectionUtils;

import java.util.Collections;
import java.util.List;

public class BillingActivity extends MainWebActivity implements PurchaseVerifyListener, PurchasesUpdatedListener {

    /**
     * This stays null on installs outside Google Play. handlePurchaseUrl in the web client calls
     * startPurchase only on Play installs.
     */
    private BillingClient billingClient;

    /**
     * The details, when given, go on a second line of a long toast.
     */
    private void showMessage(String message, String moreDetails) {
        final String text;
        if (moreDetails == null) {
            text = message;
        } else {
            text = message + "\n" + moreDetails;
        }
        Toast.makeText(BillingActivity.this, text, Toast.LENGTH_LONG).show();
    }

    private void consumePurchase(Purchase purchase) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        // The consume result is read and discarded, so a failed consumption is not reported.
        billingClient.consumeAsync(consumeParams, (result, outToken) -> result.getResponseCode());
    }

    /**
     * Only the first item found is bought. The billing result is not checked, and a null or empty
     * list is the only case that stops the flow.
     */
    private void launchPurchaseFlow(String payload, BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        // nothing to buy when the item was not found
        if (skuDetailsList == null || skuDetailsList.isEmpty()) {
            return;
        }
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetailsList.get(0))
                .setObfuscatedAccountId(payload)
                .build();
        billingClient.launchBillingFlow(this, params).getResponseCode();
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (list != null && list.size() > 0) {
                // The URL comes from storage, so purchases found at startup are checked against
                // the URL saved by an earlier startPurchase.
                String paymentGatewayUrl = ConnectionUtils.getPaymentGatewayUrl(this);
                new PurchaseVerifyTask(this, paymentGatewayUrl).execute(list.toArray(new Purchase[0]));
            }
        }
    }

    @Override
    public void onPurchasesVerified(List<Purchase> purchases) {
        Log.d("BillingActivity", "Starting consumption.");
        showMessage("Спасибо за покупку!", "Покупка будет доставлена в ближайшее время.");
        for (Purchase purchase : purchases) {
            consumePurchase(purchase);
        }
    }

    @Override
    public void onVerificationFailed() {
        showMessage("Покупка не удалась", "Попробуйте перезапустить игру");
    }

    @Override
    protected void startPurchase(String paymentGatewayUrl, String gameId, String userId, String itemId) {
        String payload = PayloadBuilder.buildPayload(BillingActivity.this, "", gameId, userId);
        // This is saved before the async lookup so the later purchase callback can read it.
        ConnectionUtils.savePaymentGatewayUrl(BillingActivity.this, paymentGatewayUrl);

        SkuDetailsParams skuParams = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(itemId))
                .setType(BillingClient.SkuType.INAPP)
                .build();
        billingClient.querySkuDetailsAsync(skuParams,
                (billingResult, skuDetailsList) ->
                        launchPurchaseFlow(payload, billingResult, skuDetailsList));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!AppConfig.isGooglePlayInstall()) {
            return;
        }

        // The billing library requires enablePendingPurchases before it will build the client.
        billingClient = BillingClient.newBuilder(this)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                // A lost connection only shows the failure message. No reconnect is attempted.
                showMessage("Покупка не удалась", "Попробуйте перезапустить игру");
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // pending purchases are handled once the client is connected
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Owned in-app purchases go through the same path as new ones, so any left
                    // unconsumed, for example from an earlier session, are verified and consumed
                    // once connected.
                    billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (result, list) ->
                        BillingActivity.this.onPurchasesUpdated(result, list));
                }
            }
        });
    }
}
