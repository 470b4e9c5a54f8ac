/*
 * Sends the device's Firebase token and a customer id to a subscription endpoint as query
 * parameters of a plain request, on a background thread. Nothing is sent unless the install is
 * from Google Play and both the token and the id are non-null. A 200 reply's body is only logged;
 * other codes and errors change nothing.
 */
package com.talrotra.vmmo.fcm;

import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.talrotra.vmmo.AppConfig;
import com.talrotra.vmmo.AppConfig.ConfigKey;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class FcmTokenSender extends AsyncTask<Long, Void, Void> {
    /**
     * Joins the response lines without separators, using the platform default charset.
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

    @Override
    protected Void doInBackground(Long... customerId) {
        Log.d("FcmTokenSender", "Send fcm token async");
        sendToken(customerId[0]);
        return null;
    }

    protected void sendToken(Long customerId) {
        if(!AppConfig.isGooglePlayInstall()) {
            return;
        }
        String token = FirebaseInstanceId.getInstance().getToken();

        Log.d("FcmTokenSender", "Token: " + token + " customerId: " + customerId);

        // The token can be null before Firebase has issued one, in which case the send is skipped
        // rather than retried.
        if (token == null) {
            return;
        }

        if (customerId == null) {
            return;
        }

        // The token and ids are appended as they are, with no encoding step.
        String subscribeUrl = "https://apiserver.example/api/notification/subscribeAndroid?app_id=" + AppConfig.getValue(ConfigKey.OAUTH_PASSPORT_APP_ID) + "&customer_id=" + customerId + "&endpoint=" + token;
        Log.d("FcmTokenSender", "subscribeUrl: " + subscribeUrl);
        HttpURLConnection connection = null;
        int responseCode;
        try {
            URL url = new URL(subscribeUrl);
            connection = (HttpURLConnection) url.openConnection();

            // The default request method is GET, and this call sends the request.
            responseCode = connection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                InputStream inputStream = connection.getInputStream();
                if (inputStream != null) {
                    String responseData = readStream(inputStream);
                    Log.d("FcmTokenSender", "Server response: " + responseData);
                }
            }

        } catch (Exception e) {
            connection.disconnect();
            Log.w("FcmTokenSender", "Error sending FirebaseInstanceId to URL: " + subscribeUrl);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

    }
}
