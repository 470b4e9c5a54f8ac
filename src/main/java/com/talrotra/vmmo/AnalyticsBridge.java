/*
 * Forwards analytics calls from web page JavaScript to Firebase Analytics. Each
 * @JavascriptInterface method logs its call and passes it to the single FirebaseAnalytics instance
 * obtained in the constructor. Event parameters arrive as a JSON object string and are turned into
 * a Bundle by parseBundle before logEvent hands them on.
 */
package com.talrotra.vmmo;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsBridge {

    /**
     * Obtained once in the constructor, so the bridge must be built with a Context before
     * JavaScript can call it.
     */
    private FirebaseAnalytics analytics;

    public AnalyticsBridge(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
    }

    @JavascriptInterface
    public void logEvent(String event, String eventParameters) {
        Log.d("AnalyticsWebInterface", "logEvent: " + event);
        Bundle bundle = parseBundle(eventParameters);

        analytics.logEvent(event, bundle);
    }

    @JavascriptInterface
    public void setUserProperty(String name, String value) {
        Log.d("AnalyticsWebInterface", "setUserProperty: " + name);
        analytics.setUserProperty(name, value);
    }

    /**
     * Returns an empty Bundle for null or blank input and for text that fails to parse, so
     * logEvent always has a Bundle to pass on. Only String, Integer and Boolean values are copied,
     * and any other type is logged and skipped. For example, {"level":3,"mode":"pvp","x":1.5}
     * yields level as an int and mode as a string, while x is dropped.
     */
    private Bundle parseBundle(String json) {
        Bundle bundle = new Bundle();

        if (json == null || json.trim().isEmpty()) {
            return bundle;
        }

        try {
            JSONObject jsonObject = new JSONObject(json);
            for (Iterator<String> i = jsonObject.keys(); i.hasNext();) {
                String key = i.next();
                Object value = jsonObject.get(key);
                Log.d("AnalyticsWebInterface", "bundleFromJson: integer key = '" + key + "'value='" + value + "'");
                if (value instanceof String) {
                    bundle.putString(key, (String)value);
                } else if (value instanceof Integer) {
                    bundle.putInt(key, (int)value);
                } else if (value instanceof Boolean){
                    bundle.putBoolean(key, (boolean)value);
                } else {
                    Log.e("AnalyticsWebInterface", "bundleFromJson: IGNORED key = '" + key + "'value='" + value + "'");
                }
            }
        } catch (JSONException e) {
            Log.e("AnalyticsWebInterface", "Exception while processing: '" + json + "'", e);
        } catch (Exception e) {
            Log.e("AnalyticsWebInterface", "Exception while processing: '" + json + "'", e);
        }

        return bundle;
    }
}
