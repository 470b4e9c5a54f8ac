/*
 * Shows a local HTML asset inside a WebView. Each subclass names the asset through getAssetPath,
 * and onCreate reads that file and loads it with the asset html folder as its base URL. The
 * activity also exposes itself to the page's JavaScript as "android", so a button on the page can
 * close it.
 */
package com.talrotra.vmmo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.talrotra.lords.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public abstract class BaseWebViewActivity extends Activity {

    /**
     * Joins the lines without any separators, so the loaded text has no line breaks. On an
     * IOException it returns whatever was read before the failure, which may be an empty string.
     */
    private static String readAssetText(Context context, String assetPath) {
        BufferedReader reader;
        StringBuilder sb = new StringBuilder();

        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(assetPath), "UTF-8"));

            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
        } catch (IOException e) {
            //ignore
        }

        return sb.toString();
    }

    @JavascriptInterface
    public void buttonFinishOnClick() {
        finish();
    }

    protected abstract String getAssetPath();

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_webview);

        final WebView webView = findViewById(R.id.root_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, "android");
        webView.setBackgroundColor(Color.TRANSPARENT);

        final String homeUrl = AppConfig.getValue(AppConfig.ConfigKey.URL_HOME);
        // The base URL lets relative links in the asset resolve under assets/html, and the home
        // URL is given as the history URL for this content.
        webView.loadDataWithBaseURL("file:///android_asset/html/", readAssetText(this, getAssetPath()), "text/html", "utf-8", homeUrl);
    }
}
