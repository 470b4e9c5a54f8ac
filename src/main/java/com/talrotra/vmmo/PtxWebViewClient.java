/*
 * Controls navigation in the game WebView. Before any load it catches purchase URLs and hands them
 * to the activity, sends failure pages back home, routes VK and Facebook logins to the native
 * SDKs, and signs those SDKs out when the logout URL is loaded. Every other URL it loads itself.
 * The pageReady and ignoreNextFinish flags let only the finish of the latest navigation stop the
 * refresh spinner, remove the splash and ask the page for the customer id. It registers itself as
 * the "android" bridge, and the page's calls into it are obeyed only while gamePage is set.
 */
package com.talrotra.vmmo;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.talrotra.lords.R;
import com.talrotra.vmmo.auth.AuthUrls;
import com.talrotra.vmmo.fcm.FcmTokenSender;
import com.talrotra.vmmo.fcm.MyFirebaseInstanceIDService;
import com.talrotra.vmmo.util.ConnectionUtils;
import com.talrotra.vmmo.util.ErrorReporter;
import com.talrotra.vmmo.widget.SwipeRefreshLayoutV19;
import com.vk.api.sdk.VK;
import com.vk.api.sdk.auth.VKScope;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class PtxWebViewClient extends WebViewClient {
    private MainWebActivity context;
    private PtxWebView webView;
    private View splashView;
    private View splashOverlay;
    /**
     * This is set false when a load starts and true when a finish is accepted.
     */
    private boolean pageReady = true;
    /**
     * When set, the next onPageFinished is swallowed and this flag is cleared.
     */
    private boolean ignoreNextFinish = false;
    // The bridge answers only while the view shows a game page, not a foreign one a link led to
    private volatile boolean gamePage = true;
    private SwipeRefreshLayoutV19 swipeRefresh;
    private final String billingScheme;

    private final String homeUrl;
    private final boolean vkIntegrationEnabled;
    private final boolean fbIntegrationEnabled;

    /**
     * The JavaScript bridges are registered in the constructor, before the view loads anything.
     * AnalyticsBridge is added only on WOS builds.
     */
    public PtxWebViewClient(MainWebActivity context, PtxWebView webView, View splashView, View splashOverlay, SwipeRefreshLayoutV19 swipeRefresh) {
        this.context = context;
        this.webView = webView;
        this.splashView = splashView;
        this.splashOverlay = splashOverlay;
        this.swipeRefresh = swipeRefresh;

        this.billingScheme = context.getString(R.string.billing_scheme);

        this.webView.addJavascriptInterface(this, "android");
        if(ClientInfo.isWosBuild(context)) {
            this.webView.addJavascriptInterface(new AnalyticsBridge(context), "AnalyticsWebInterface");
        }
        this.webView.addJavascriptInterface(new MetricaBridge(), "AppMetricaInterface");

        this.homeUrl = AppConfig.getValue(AppConfig.ConfigKey.URL_HOME);
        this.vkIntegrationEnabled = AppConfig.isTrue(AppConfig.ConfigKey.VK_INTEGRATION_ENABLED);
        this.fbIntegrationEnabled = AppConfig.isTrue(AppConfig.ConfigKey.FB_INTEGRATION_ENABLED);
    }

    /**
     * Runs the page's own getUserId() and passes the result back through saveCustomerId. Once the
     * static customer id is set, this step stops.
     */
    private void requestCustomerId() {
        if (MyFirebaseInstanceIDService.customerId == null) {
            webView.loadUrl("javascript:android.saveCustomerId(getUserId())");
        }
    }

    /**
     * Removes the splash views one second after a finished page. A Timer thread waits, then posts
     * the removal to the UI thread, and it cancels itself so the thread ends. Since every accepted
     * finish schedules a removal, the null check inside the runnable turns the later ones into
     * no-ops. The overlay is removed from the splash view's parent.
     */
    private void removeSplashViews() {
        if(splashView == null) {
            return;
        }

        Runnable action = new Runnable() {
            public void run() {
                if(splashView == null) {
                    return;
                }
                ViewGroup parent = (ViewGroup) splashView.getParent();
                parent.removeView(splashView);
                parent.removeView(splashOverlay);
                splashView = null;
                splashOverlay = null;
            }
        };

        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                context.runOnUiThread(action);
                timer.cancel();
            }
        };
        timer.schedule(task, 1000L);
    }

    private boolean isFacebookLoggedIn() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && !accessToken.isExpired();
    }

    /**
     * Handles purchases only on Google Play installs, with either the ptx-app scheme or the
     * configured billing scheme, and only when billing is supported. The payment_gateway parameter
     * is URL-decoded once more, then parsed as a URL. If it is malformed, this returns false and
     * the URL goes on to the normal handling below.
     */
    private boolean handlePurchaseUrl(String url) {
        if (!AppConfig.isGooglePlayInstall()) {
            return false;
        }

        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme().toLowerCase(Locale.US);

        if (("ptx-app".equals(scheme) || billingScheme.equals(scheme)) && PtxWebView.isBillingSupported(context)) {
            Log.d("PtxWebViewClient", "startPurchaseIfCan scheme=" + scheme);
            String gameId = uri.getQueryParameter("game_id");
            String userId = uri.getQueryParameter("user_id");
            String itemId = uri.getQueryParameter("item_to_purchase_id");
            String paymentGatewayUrl = uri.getQueryParameter("payment_gateway");
            try {
                paymentGatewayUrl = URLDecoder.decode(paymentGatewayUrl, "UTF-8");
                Log.d("PtxWebViewClient", "startPurchaseIfCan paymentGatewayUrl=" + paymentGatewayUrl);
            } catch (UnsupportedEncodingException e) {
                Log.e("PtxWebViewClient", "startPurchaseIfCan UnsupportedEncodingException");
            }
            try {
                // just validating the url
                new URL(paymentGatewayUrl);
                context.startPurchase(paymentGatewayUrl, gameId, userId, itemId);
            } catch (MalformedURLException e) {
                Log.e("PtxWebViewClient", "startPurchaseIfCan failed paymentGatewayUrl=" + paymentGatewayUrl);
                return false;
            }

            // Returning true tells shouldOverrideUrlLoading that the navigation was consumed.
            return true;
        }
        return false;
    }

    /**
     * Example: a page is still loading when a link is followed. shouldOverrideUrlLoading sets
     * ignoreNextFinish, so the finish of the interrupted page only clears that flag. The finish
     * that follows then sets pageReady and does the work.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        if (!ignoreNextFinish) {
            pageReady = true;
        }
        if (pageReady && !ignoreNextFinish) {
            if (swipeRefresh != null) {
                swipeRefresh.setRefreshing(false);
            }
            removeSplashViews();
            requestCustomerId();
        } else {
            ignoreNextFinish = false;
        }
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(true);
        }
        pageReady = false;
        String host = Uri.parse(url).getHost();
        // gamePage is true only for the exact game host or one of its subdomains. A URL with no
        // host, such as a data or about URL, gives false.
        gamePage = host != null && (host.equals("game.example") || host.endsWith(".game.example"));
        super.onPageStarted(view, url, favicon);
    }

    /**
     * Any load error marks the activity for a reload and replaces the content with the error page.
     * Cleartext rejections are also reported along with the failing URL.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (description != null && description.equals("net::ERR_CLEARTEXT_NOT_PERMITTED")) {
            ErrorReporter.reportCleartextUrl(failingUrl);
        }

        context.setNeedsReload(true);
        webView.showErrorPage(context);
    }

    /**
     * Called from JavaScript on a WebView background thread, which is why gamePage is volatile. A
     * non-numeric id is ignored and leaves the static id null, so requestCustomerId asks again on
     * the next finished page.
     */
    @JavascriptInterface
    public void saveCustomerId(String customerId) {
        Log.d("PtxWebViewClient", "android.saveCustomerId('" + customerId + "')");
        if (!gamePage) {
            return;
        }

        try {
            MyFirebaseInstanceIDService.customerId = Long.valueOf(customerId);
            new FcmTokenSender().execute(MyFirebaseInstanceIDService.customerId);
        } catch (NumberFormatException e) {
        }
    }

    /**
     * The server string from the page is stored as given, only while a game page is shown.
     */
    @JavascriptInterface
    public void setDefaultServer(String server) {
        Log.d("PtxWebViewClient", "android.setDefaultServer('" + server + "')");
        if (!gamePage) {
            return;
        }
        ConnectionUtils.saveDefaultServer(context, server);
    }

    /**
     * The checks run in order, and the first match consumes the navigation. The two logout checks
     * do not return, so the logout URL is still loaded at the end.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (handlePurchaseUrl(url)) {
            return true;
        }

        // A failed page sends the user back to the home page
        if (url.contains("game.example/?fail")) {
            webView.loadUrl(homeUrl);
            return true;
        }

        if (this.vkIntegrationEnabled && url.startsWith("https://passport.game.example/login/vk")) {
            String vkUserId = ConnectionUtils.getVkUserId(context);
            if (VK.isLoggedIn() && vkUserId != null) {
                // A logged-in SDK with a stored VK user id goes straight to the site's VK auth
                // URL. Otherwise the native VK login starts with offline scope.
                webView.loadUrl(AuthUrls.vkLoginUrl(vkUserId));
            } else {
                VK.login(context, Arrays.asList(VKScope.OFFLINE));
            }
            return true;
        }

        if (this.fbIntegrationEnabled && url.startsWith("https://passport.game.example/login/fb")) {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
            if (isLoggedIn) {
                webView.loadUrl(AuthUrls.fbLoginUrl(accessToken.getToken()));
            } else {
                LoginManager.getInstance().logInWithReadPermissions(context, Arrays.asList("public_profile"));
            }
            return true;
        }

        if (this.vkIntegrationEnabled && VK.isLoggedIn()
                && url.contains(AppConfig.getValue(AppConfig.ConfigKey.URL_LOGOUT))) {
            // The cookie value is read before the SDK logout and written back after it.
            String virusKey = CookieHelper.getCookieValue(AppConfig.getValue(AppConfig.ConfigKey.COOKIE_VIRUS_KEY));
            VK.logout();
            CookieHelper.setCookies(context, virusKey);
        }

        if (this.fbIntegrationEnabled && isFacebookLoggedIn()
                && url.contains(AppConfig.getValue(AppConfig.ConfigKey.URL_LOGOUT))) {
            LoginManager.getInstance().logOut();
        }

        // A page is still loading: its finish event is ignored
        if (!pageReady) {
            // A navigation that starts before the previous page finished makes that page's finish
            // event get skipped.
            ignoreNextFinish = true;
        }
        pageReady = false;

        // The view loads every remaining URL itself, so onPageStarted runs for it and resets
        // gamePage.
        webView.loadUrl(url);
        return true;
    }
}
