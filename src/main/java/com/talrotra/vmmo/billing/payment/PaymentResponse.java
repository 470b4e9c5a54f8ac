/*
 * Turns a gateway JSON reply into a status and a message. The purchase state, notification id and
 * order id are read, but their setters store nothing, so only getStatus and getMessage carry data.
 */
package com.talrotra.vmmo.billing.payment;

import org.json.JSONObject;

public final class PaymentResponse {
    private int status;
    private String message;

    /**
     * Missing keys do not throw: optInt gives 0 and optString gives an empty string.
     */
    public static PaymentResponse parse(JSONObject data) {
        PaymentResponse pr = new PaymentResponse();
        pr.setStatus(data.optInt("status"));
        pr.setMessage(data.optString("message"));
        pr.setPurchaseState(data.optInt("purchaseState"));
        pr.setNotificationId(data.optString("notificationId"));
        pr.setOrderId(data.optString("orderId"));
        return pr;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPurchaseState(int i) {
    }

    public void setNotificationId(String s) {
    }

    public void setOrderId(String s) {
    }
}
