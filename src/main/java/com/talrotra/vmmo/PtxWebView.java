/*
 * WebView subclass that adds request headers and an offline check. Every loadUrl(String) call goes
 * through the override. It attaches the current page as Referer and, on MF builds older than
 * KitKat, a device meta header built once from ClientInfo. goBack opens ConnectionErrorActivity
 * instead of navigating when no network is connected. The static helpers test network state and
 * Play Store presence.
 */
package com.talrotra.vmmo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.talrotra.vmmo.AppConfig.ConfigKey;

import java.util.HashMap;
import java.util.Map;

public class PtxWebView extends WebView {

    private String metaHeader = null;
    private boolean isKitKat = isKitKatOrNewer();
    /**
     * Field initialisers run after the WebView constructor returns, so getContext is already set
     * here.
     */
    private boolean isMfGame = ClientInfo.isMfBuild(getContext());

    public PtxWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PtxWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private boolean isKitKatOrNewer() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    // Google Play billing needs the Play Store app.
    public static boolean isBillingSupported(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    protected void showErrorPage(Context context) {
        Intent intent = new Intent(context, ConnectionErrorActivity.class);
        context.startActivity(intent);

        String emptyPage = "<html><body bgcolor=\"black\"></body></html>";
        // A black placeholder replaces the page under the error screen, with URL_HOME given as its
        // history URL.
        loadDataWithBaseURL("file:///android_asset/html/", emptyPage, "text/html", "utf-8", AppConfig.getValue(ConfigKey.URL_HOME));
    }

    @Override
    public void goBack() {
        Context context = getContext();
        if (!isNetworkAvailable(context)) {
            showErrorPage(context);
        } else {
            super.goBack();
        }
    }

    @Override
    public void loadUrl(String url) {
        Map<String, String> headers = new HashMap<String, String>();
        // getUrl is null before any page has loaded; the header is added either way.
        headers.put("Referer", getUrl());

        if (!isKitKat && isMfGame) {

            // Built on the first qualifying load and then cached. The cast requires the view to
            // have been created with an Activity context.
            if (metaHeader == null) {
                metaHeader = ClientInfo.buildClientHeader((Activity) getContext());
            }

            headers.put("ptx-android-meta", metaHeader);
        }

        loadUrl(url, headers);
    }
}
