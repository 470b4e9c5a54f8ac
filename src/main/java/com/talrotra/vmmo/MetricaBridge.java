/*
 * Forwards web page analytics calls to Yandex Metrica through JavaScript-callable methods. Events
 * go to reportEvent, and two paths update the Metrica user profile. A "registration_complete"
 * event sets the profile name from its "login" field, and setUserProperty writes a custom
 * attribute.
 */
package com.talrotra.vmmo;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.yandex.metrica.profile.Attribute;

import org.json.JSONException;
import org.json.JSONObject;

public class MetricaBridge {

    @JavascriptInterface
    public void logEvent(String event, String eventParameters) {
        Log.d("AppMetricaInterface", "logEvent: " + event);

        if (eventParameters == null) {
            com.yandex.metrica.YandexMetrica.reportEvent(event);
        } else {

            // The raw JSON text is passed straight to Metrica; it is parsed here only for the
            // registration event.
            com.yandex.metrica.YandexMetrica.reportEvent(event, eventParameters);

            if ("registration_complete".equals(event)) {
                try {
                    JSONObject jObject = new JSONObject(eventParameters);
                    // A missing "login" field makes get throw JSONException. That is logged below,
                    // after the event itself has already been reported.
                    String userName = jObject.get("login").toString();

                    com.yandex.metrica.profile.UserProfile.Builder builder = com.yandex.metrica.profile.UserProfile.newBuilder();
                    com.yandex.metrica.profile.UserProfile profile =
                            builder.apply(Attribute.name().withValue(userName))
                            .build();

                    com.yandex.metrica.YandexMetrica.reportUserProfile(profile);
                } catch (JSONException e) {
                    Log.e("AppMetricaInterface", "cannot convert to JSONObject: " + eventParameters);
                }
            }
        }
    }

    @JavascriptInterface
    public void setUserProperty(String name, String value) {
        Log.d("AppMetricaInterface", "setUserProperty: " + name);
        // The name argument is only logged; the value always goes into the "customerId" attribute.
        com.yandex.metrica.profile.UserProfile.Builder builder = com.yandex.metrica.profile.UserProfile.newBuilder();
        com.yandex.metrica.profile.UserProfile profile =
                builder.apply(Attribute.customString("customerId").withValue(value))
                        .build();
        com.yandex.metrica.YandexMetrica.reportUserProfile(profile);
    }
}
