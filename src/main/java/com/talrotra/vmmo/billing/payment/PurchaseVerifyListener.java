/*
 * Receives verification results; if isFinishing returns true, the task calls neither result
 * method.
 */
package com.talrotra.vmmo.billing.payment;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface PurchaseVerifyListener {
    void onPurchasesVerified(List<Purchase> purchases);

    void onVerificationFailed();

    boolean isFinishing();
}
