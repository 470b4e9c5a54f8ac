/*
 * Loads the configured entry point into the given WebView. The URL is read through AppConfig on
 * each call, so it follows the stored server language.
 */
package com.talrotra.vmmo.util;

import android.app.Activity;
import android.webkit.WebView;

import com.talrotra.vmmo.AppConfig;
import com.talrotra.vmmo.AppConfig.ConfigKey;

/**
 * The start page when no social login is stored.
 */
public class StartupRouter {

    public static void route(Activity activity, WebView webView) {
        webView.loadUrl(AppConfig.getValue(ConfigKey.ENTRY_POINT));
    }
}
