/*
 * Hosts the game site in a PtxWebView and wires in social sign-in. onCreate reads home URLs from
 * AppConfig, builds the web client, and configures JavaScript and storage. It then sets device
 * cookies, loads the first page and may open the rate dialog. loadInitialPage chooses the first
 * page: a VK sign-in URL if a VK token is saved, a Facebook one if a valid token exists, otherwise
 * StartupRouter decides. Social login results return through onActivityResult and load a sign-in
 * URL. The back key walks history except on home pages, and needsReload requests a fresh start on
 * resume.
 */
package com.talrotra.vmmo;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.talrotra.lords.R;
import com.talrotra.vmmo.AppConfig.ConfigKey;
import com.talrotra.vmmo.auth.AuthUrls;
import com.talrotra.vmmo.util.ConnectionUtils;
import com.talrotra.vmmo.util.StartupRouter;
import com.talrotra.vmmo.widget.SwipeRefreshLayoutV19;
import com.vk.api.sdk.VK;
import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;

public class MainWebActivity extends UpdateActivity {
    private PtxWebView webView;
    /**
     * Home URLs for the back-key check. Only homeUrl comes from a required key, so the other three
     * may be null.
     */
    private String homeUrl;
    private String authorizedUrl;
    private String notAuthorizedUrl;
    private String containsUrl;
    /**
     * Set through setNeedsReload and consumed in onResume.
     */
    private boolean needsReload = false;

    /**
     * Initialization of WebView
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_noswipe);
        this.homeUrl = AppConfig.getValue(ConfigKey.URL_HOME);
        this.authorizedUrl = AppConfig.getValue(ConfigKey.URL_HOME_AUTHORIZED);
        this.containsUrl = AppConfig.getValue(ConfigKey.URL_HOME_CONTAINS);
        this.notAuthorizedUrl = AppConfig.getValue(ConfigKey.URL_HOME_NOT_AUTHORIZED);

        SwipeRefreshLayoutV19 swipeRefreshLayout = this.findViewById(R.id.progressbar);
        swipeRefreshLayout.setColorSchemeResources(
                R.color.swipe2refresh_color,
                android.R.color.black,
                R.color.swipe2refresh_color,
                android.R.color.black);

        webView = this.findViewById(R.id.webView);
        View screenHomeSplash = this.findViewById(R.id.screenHomeSplash);
        ImageView talrotraLogo = this.findViewById(R.id.talrotraLogo);

        PtxWebViewClient webViewClient = new PtxWebViewClient(this, webView, screenHomeSplash, talrotraLogo, swipeRefreshLayout);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new WebChromeClient());

        //webView internal scrollbar to the right
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setBackgroundColor(Color.TRANSPARENT);

        enableWebDebugging();

        // Javascript and other settings
        WebSettings settings = webView.getSettings();
        //enable JavaScript
        settings.setJavaScriptEnabled(true);
        //disable saving form data
        settings.setSaveFormData(false);
        //disable saving passwords
        settings.setSavePassword(false);
        // Wide viewport stays on except for MF builds older than KitKat.
        settings.setUseWideViewPort(!ClientInfo.isMfBuild(this) || isKitKatOrNewer());

        settings.setLoadWithOverviewMode(true);
        //setDomStorageEnabled: Sets whether the DOM storage API is enabled.
        settings.setDomStorageEnabled(true);

        //set client cookies
        CookieHelper.setCookies(this, null);

        //init initURL (go to init page)
        loadInitialPage();

        // Checked only when the feature flag is true. shouldShowRateDialog also advances its own
        // schedule when it returns true, so it is called once here.
        if (AppConfig.isTrue(ConfigKey.FEATURE_RATE_ME_ENABLED)) {
            boolean showRateDialog = RateMeActivity.shouldShowRateDialog(this);
            if (showRateDialog) {
                Intent intent = new Intent(this, RateMeActivity.class);
                startActivity(intent);
            }
        }
    }

    protected void startPurchase(String paymentGatewayUrl, String gameId, String userId, String itemId) {
        // Always fails with a NullPointerException
        throw null;
    }

    public void setNeedsReload(boolean value) {
        needsReload = value;
    }

    /**
     * On KitKat and newer, the sticky immersive flag keeps the bars hidden after a swipe reveals
     * them. Older versions only hide navigation, which reappears on the next touch. Fullscreen is
     * added in both cases.
     */
    private void hideSystemUi() {
        int newUiOptions = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                : View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        newUiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;

        getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
    }

    private void enableWebDebugging() {
        // Remote WebView debugging is switched on only for debuggable builds, and the API needs
        // KitKat.
        if (isKitKatOrNewer() && (getApplicationContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    private boolean isKitKatOrNewer() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Flags are re-applied each time focus returns, because user interaction can clear them.
        if (hasFocus) {
            hideSystemUi();
        }
    }

    /**
     * load initial page based on authorization pattern
     */
    private void loadInitialPage() {
        // Order decides priority: a VK session wins over Facebook, and each branch returns right
        // after loading. VK needs both the SDK login state and a token saved by this app;
        // GamesOnlineApp clears that token when VK reports expiry.
        if (AppConfig.isTrue(ConfigKey.VK_INTEGRATION_ENABLED)) {
            String vkToken = ConnectionUtils.getVkToken(this);
            if (VK.isLoggedIn() && vkToken != null) {
                webView.loadUrl(AuthUrls.vkAuthUrl(vkToken));
                return;
            }
        }

        if (AppConfig.isTrue(ConfigKey.FB_INTEGRATION_ENABLED)) {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            // An expired Facebook token falls through to StartupRouter instead of signing in.
            final boolean isFbLoggedIn = accessToken != null && !accessToken.isExpired();
            if (isFbLoggedIn) {
                webView.loadUrl(AuthUrls.fbAuthUrl(accessToken.getToken()));
                return;
            }
        }

        StartupRouter.route(this, webView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (AppConfig.isTrue(ConfigKey.FB_INTEGRATION_ENABLED)) {
            // A new callback manager is created and registered on every result. Only results it
            // recognises stop further handling; others fall through to VK and then to super.
            CallbackManager fbCallback = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(fbCallback, new FacebookCallback<LoginResult>() {
                @Override
                public void onCancel() {
                    Log.d("MainActivity", "fbCallback onCancel");
                }

                @Override
                public void onError(FacebookException e) {
                    Log.d("MainActivity", "fbCallback onError");
                }

                @Override
                public void onSuccess(LoginResult loginResult) {
                    AccessToken accessToken = loginResult.getAccessToken();
                    Log.d("MainActivity", "fbCallback userId='" + accessToken.getUserId() + "'");
                    webView.loadUrl(AuthUrls.fbAuthUrl(accessToken.getToken()));
                }
            });

            if (fbCallback.onActivityResult(requestCode, resultCode, data)) {
                return;
            }
        }

        VKAuthCallback vkCallback = new VKAuthCallback() {
            @Override
            public void onLoginFailed(int errorCode) {
                Log.d("MainActivity", "VKAuthCallback errorCode=" + errorCode);
            }

            @Override
            public void onLogin(VKAccessToken vkAccessToken) {
                Log.d("MainActivity", "VKAuthCallback userId='" + vkAccessToken.getUserId() + "'");
                // The token and user id are saved before loading, so loadInitialPage can reuse
                // them on the next start or reload.
                ConnectionUtils.saveVkToken(MainWebActivity.this, vkAccessToken.getAccessToken());
                ConnectionUtils.saveVkUserId(MainWebActivity.this, vkAccessToken.getUserId());
                webView.loadUrl(AuthUrls.vkAuthUrl(vkAccessToken.getAccessToken()));
            }
        };

        // With no Intent the VK SDK is not asked at all; otherwise a result VK does not claim goes
        // to the parent activity.
        if (data == null || !VK.onActivityResult(requestCode, resultCode, data, vkCallback)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    // Back key: go back in WebView history unless on a home page, otherwise finish
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On a history page, back goes one step back. On homeUrl, the other home URLs, a page
        // containing containsUrl, or with no current URL, the activity finishes instead. The key
        // event is always consumed.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            String url = webView.getUrl();
            Log.d("MainActivity", url + "");

            if (webView.canGoBack() && !(url == null
                    || url.equals(homeUrl)
                    || url.equals(authorizedUrl)
                    || url.equals(notAuthorizedUrl)
                    || (containsUrl != null && url.contains(containsUrl)))) {

                webView.goBack();
            } else {
                finish();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Cookies written during the session are flushed before the activity can be stopped.
        CookieSyncManager.getInstance().sync();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needsReload) {
            // Cleared before reloading, so one request causes exactly one reload.
            needsReload = false;
            loadInitialPage();
        }
    }
}
