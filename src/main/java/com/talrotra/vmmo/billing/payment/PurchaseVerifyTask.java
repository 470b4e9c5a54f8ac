/*
 * Verifies Play purchases off the main thread by posting each purchase's original JSON to a
 * payment gateway, with its signature in a header. Each purchase gets up to three attempts.
 * Purchases whose request reached a 200 reply that parsed as JSON are collected, and the list goes
 * back on the main thread to a weakly held listener. An empty list is reported as failure.
 */
package com.talrotra.vmmo.billing.payment;

import android.os.AsyncTask;
import android.util.Log;

import com.android.billingclient.api.Purchase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class PurchaseVerifyTask extends AsyncTask<Purchase, Void, List<Purchase>> {

    /**
     * Held weakly so the task does not keep the receiver alive; if it has been collected,
     * onPostExecute drops the results.
     */
    private WeakReference<PurchaseVerifyListener> listener;
    /**
     * Tried first by resolveUrl; if it fails to parse, the built-in gateway address is used
     * instead.
     */
    private String url = null;

    public PurchaseVerifyTask(PurchaseVerifyListener listener, String url) {
        this.listener = new WeakReference<>(listener);
        this.url = url;
    }

    /**
     * Returns the gateway's "status" field, or -100 on a non-200 code or any exception. A null URL
     * from resolveUrl throws inside the try, so it also yields -100.
     */
    private int postPurchase(Purchase purchase) {
        Log.i("PaymentGateway", "IAB data: " + purchase.getOriginalJson());
        Log.i("PaymentGateway", "IAB sign: " + purchase.getSignature());
        URL gatewayUrl = resolveUrl();
        Log.i("PaymentGateway", "Connect to: " + gatewayUrl);
        int status;
        HttpURLConnection connection = null;
        OutputStream os = null;
        try {
            connection = ((HttpURLConnection) gatewayUrl.openConnection());
            // fill parameters
            byte[] data = purchase.getOriginalJson().getBytes("UTF-8");

            connection.setDoOutput(true);
            connection.setDoInput(true);

            connection.setRequestProperty("X-Talrotra-Digest", purchase.getSignature());
            connection.setConnectTimeout(10000); //10 секунд


            // Declares the exact body size, so the bytes written must equal data.length or the
            // request fails.
            connection.setFixedLengthStreamingMode(data.length);
            os = connection.getOutputStream();
            os.write(data);

            // Reading the response code sends the request and waits for the reply.
            int responseCode = connection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                InputStream inputStream = connection.getInputStream();
                String responseData = readStream(inputStream);
                Log.i("PaymentGateway", "Server response: " + responseData);
                JSONObject jsonRequest = new JSONObject(responseData);
                PaymentResponse response = PaymentResponse.parse(jsonRequest);
                // A server status of -100 is indistinguishable from a transport failure in
                // verifyPurchase.
                status = response.getStatus();

                Log.i("PaymentGateway", "Response status='" + status + "' message='" + response.getMessage() + "'");
            } else {
                Log.i("PaymentGateway", "Unexpected server HTTP response code " + responseCode + ": " + connection.getResponseMessage());
                return -100;
            }
        } catch (Exception e) {
            Log.i("PaymentGateway", "Exception: " + e.getMessage());
            return -100;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace(System.err);
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return status;
    }

    /**
     * Lines are joined without separators, which is harmless for a JSON reply.
     */
    private String readStream(InputStream inputStream) throws IOException {
        InputStreamReader isr = new InputStreamReader(inputStream);
        StringBuilder builder = new StringBuilder();

        BufferedReader reader = new BufferedReader(isr);
        String line;
        while ((line = reader.readLine()) != null) {
            builder.append(line);
        }

        return builder.toString();
    }

    private String getGatewayUrl() {
        return "https://payments.example/PaymentGateway/google-play";
    }

    /**
     * Returns null if neither the given address nor the fallback parses.
     */
    private URL resolveUrl() {
        URL result;
        try {
            result = new URL(url);
        } catch (MalformedURLException e) {
            Log.e("PaymentGateway", "fail decode URL: " + url);
            // fallback
            try {
                result = new URL(getGatewayUrl());
            } catch (MalformedURLException e1) {
                Log.e("PaymentGateway", "fail decode URL: " + getGatewayUrl());
                result = null;
            }
        }
        return result;
    }

    /**
     * Retries only on -100. Any other status, including 0 when the reply has no "status" key,
     * counts as verified.
     */
    private Integer verifyPurchase(Purchase purchase) {
        for (int i = 0; i < 3; i++) {
            int status = postPurchase(purchase);
            if (status != -100) {
                return status;
            }
        }
        return -100;
    }

    @Override
    protected List<Purchase> doInBackground(Purchase... purchases) {
        List<Purchase> verifiedPurchases = new ArrayList<Purchase>();
        // A null array gives an empty list, which onPostExecute reports as a verification failure.
        if (purchases == null) {
            return verifiedPurchases;
        }

        for (Purchase purchase : purchases) {
            if (verifyPurchase(purchase).intValue() != -100) {
                verifiedPurchases.add(purchase);
            }
        }

        return verifiedPurchases;
    }

    @Override
    protected void onPostExecute(List<Purchase> verifiedPurchases) {
        PurchaseVerifyListener l = listener.get();
        if (l != null && !l.isFinishing()) {
            // For example, if one of three purchases passes, onPurchasesVerified gets just that
            // one and the other two are dropped silently.
            if (verifiedPurchases.isEmpty()) {
                l.onVerificationFailed();
            } else {
                l.onPurchasesVerified(verifiedPurchases);
            }
        }
    }
}
