/*
 * Robolectric tests of the main screen, BillingActivity. They cover the language and version
 * stored at start, the entry point and its cookies, the spinner and splash during page loads, the
 * error page and the reload on resume, and back-key handling. They also cover immersive mode,
 * ClientInfo screen buckets and cookies for MF builds. The static start, webView and client
 * helpers here are shared by the other test classes.
 */
package com.talrotra.vmmo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talrotra.lords.R;
import com.talrotra.vmmo.billing.BillingActivity;
import com.talrotra.vmmo.fcm.MyFirebaseInstanceIDService;
import com.talrotra.vmmo.util.ConnectionUtils;
import com.talrotra.vmmo.widget.SwipeRefreshLayoutV19;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private final Context app = RuntimeEnvironment.getApplication();

    static ActivityController<BillingActivity> start() {
        // setup runs create, start, postCreate, resume and visible, so the returned activity has
        // already loaded its first page.
        return Robolectric.buildActivity(BillingActivity.class).setup();
    }

    static WebView webView(android.app.Activity activity) {
        return activity.findViewById(R.id.webView);
    }

    static WebViewClient client(android.app.Activity activity) {
        // The client is the one the activity installed, read back from the WebView's shadow.
        return shadowOf(webView(activity)).getWebViewClient();
    }

    @Test
    public void firstStartStoresLanguageAndVersionAndLoadsTheEntryPoint() {
        // On a fresh install with no stored language, the activity stores EN and version code 1,
        // then loads the English entry point.
        BillingActivity activity = start().get();
        assertEquals("EN", ConnectionUtils.getDefaultServer(app));
        assertEquals(1, ConnectionUtils.getLastSavedVersion(app));
        assertEquals("https://en.game.example/start", shadowOf(webView(activity)).getLastLoadedUrl());
        assertTrue(webView(activity).getSettings().getJavaScriptEnabled());
        String cookies = CookieManager.getInstance().getCookie("https://en.game.example/");
        // Device and install-source cookies are set on the English host.
        assertTrue(cookies, cookies.contains("ptxDevice=Android"));
        assertTrue(cookies, cookies.contains("ptxInstallSrc=GooglePlay"));
    }

    @Test
    public void updatedInstallStartsInRussianAndAStoredLanguageIsKept() throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        // Moving lastUpdateTime 1000 ms past firstInstallTime makes the run an update. An update
        // starts in Russian on the plain host and stores RU.
        info.lastUpdateTime = info.firstInstallTime + 1000L;
        shadowOf(app.getPackageManager()).installPackage(info);
        assertEquals("https://game.example/start", shadowOf(webView(start().get())).getLastLoadedUrl());
        assertEquals("RU", ConnectionUtils.getDefaultServer(app));

        // A stored language wins over the install state.
        ConnectionUtils.saveDefaultServer(app, "EN");
        assertEquals("https://en.game.example/start", shadowOf(webView(start().get())).getLastLoadedUrl());
    }

    @Test
    public void pageLoadShowsTheSpinnerThenRemovesTheSplashAndAsksForTheCustomerId() throws Exception {
        MyFirebaseInstanceIDService.customerId = null;
        BillingActivity activity = start().get();
        WebView webView = webView(activity);
        SwipeRefreshLayoutV19 swipe = activity.findViewById(R.id.progressbar);
        // A page start shows the refreshing spinner.
        client(activity).onPageStarted(webView, "https://en.game.example/start", null);
        assertTrue(swipe.isRefreshing());
        client(activity).onPageFinished(webView, "https://en.game.example/start");
        assertFalse(swipe.isRefreshing());
        // A finish hides the spinner and asks the page for its user id through the android bridge.
        assertEquals("javascript:android.saveCustomerId(getUserId())", shadowOf(webView).getLastLoadedUrl());
        assertNotNull(activity.findViewById(R.id.screenHomeSplash));
        // The splash survives the finish. After real time passes and the main looper runs its
        // queued work, the splash and logo views are removed.
        Thread.sleep(1300L);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.findViewById(R.id.screenHomeSplash));
        assertNull(activity.findViewById(R.id.talrotraLogo));
    }

    @Test
    public void aFinishWhileAnotherLinkLoadsIsIgnored() {
        BillingActivity activity = start().get();
        WebView webView = webView(activity);
        SwipeRefreshLayoutV19 swipe = activity.findViewById(R.id.progressbar);
        client(activity).onPageStarted(webView, "https://en.game.example/start", null);
        // Following another link mid-load means a finish for the first URL keeps the spinner; only
        // the followed link's finish ends it.
        client(activity).shouldOverrideUrlLoading(webView, "https://en.game.example/news");
        client(activity).onPageFinished(webView, "https://en.game.example/start");
        assertTrue(swipe.isRefreshing());
        client(activity).onPageFinished(webView, "https://en.game.example/news");
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void loadErrorOpensTheErrorPageAndReloadsOnceOnResume() {
        ActivityController<BillingActivity> controller = start();
        BillingActivity activity = controller.get();
        WebView webView = webView(activity);
        // Error code -2 for a cleartext URL starts the error page.
        client(activity).onReceivedError(webView, -2, "net::ERR_CLEARTEXT_NOT_PERMITTED", "http://en.game.example/");
        Intent error = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConnectionErrorActivity.class.getName(), error.getComponent().getClassName());
        webView.loadUrl("https://en.game.example/other");
        // The first resume after an error reloads the entry point over whatever was loaded since.
        // The second resume loads nothing, so the error triggers one reload only.
        controller.pause().resume();
        assertEquals("https://en.game.example/start", shadowOf(webView).getLastLoadedUrl());
        webView.loadUrl("https://en.game.example/other");
        controller.pause().resume();
        assertEquals("https://en.game.example/other", shadowOf(webView).getLastLoadedUrl());

        // The error page loads HTML into its root WebView and registers itself as the android
        // bridge. Its finish button finishes it.
        ConnectionErrorActivity errorPage = Robolectric.buildActivity(ConnectionErrorActivity.class, error).setup().get();
        WebView page = errorPage.findViewById(R.id.root_view);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("No connection"));
        assertTrue(shadowOf(page).getJavascriptInterface("android") == errorPage);
        errorPage.buttonFinishOnClick();
        assertTrue(errorPage.isFinishing());

        // Started with no intent while RU is stored, the error page shows Russian text.
        ConnectionUtils.saveDefaultServer(app, "RU");
        errorPage = Robolectric.buildActivity(ConnectionErrorActivity.class).setup().get();
        page = errorPage.findViewById(R.id.root_view);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Нет соединения"));
    }

    private static KeyEvent back() {
        return new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
    }

    @Test
    public void backGoesBackInHistoryUnlessOnAHomeUrlOrOffline() {
        BillingActivity activity = start().get();
        WebView webView = webView(activity);
        shadowOf(webView).pushEntryToHistory("https://en.game.example/start");
        shadowOf(webView).pushEntryToHistory("https://en.game.example/news");
        // With history behind it and not on a home URL, back calls goBack once and returns true.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back()));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // Game URLs, with or without a query, count as home. Back does not go back there even
        // though history allows it, and the activity ends up finishing.
        for (String home : new String[] {"https://en.game.example/game", "https://en.game.example/game?tab=1"}) {
            shadowOf(webView).pushEntryToHistory(home);
            assertTrue(webView.canGoBack());
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, back());
            assertEquals(1, shadowOf(webView).getGoBackInvocations());
        }
        assertTrue(activity.isFinishing());

        activity = start().get();
        webView = webView(activity);
        shadowOf(webView).pushEntryToHistory("https://en.game.example/start");
        shadowOf(webView).pushEntryToHistory("https://en.game.example/news");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, back opens the error page instead of going back, and the
        // activity stays open.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back());
        assertEquals(0, shadowOf(webView).getGoBackInvocations());
        assertEquals(ConnectionErrorActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void focusHidesTheSystemBars() {
        BillingActivity activity = start().get();
        activity.onWindowFocusChanged(true);
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        // Gaining focus must set the fullscreen, hide-navigation and immersive-sticky bits; other
        // bits are masked off before comparing.
        int expected = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        assertEquals(expected, flags & expected);
    }

    /**
     * 360 by 640 dp at xxhdpi (density 3) is 1080 by 1920 px. That gives screen class 640, a scale
     * of 360/640 = 0.5625 and a width cookie of 1080.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void clientInfoBucketsTheScreenAndCookiesAreReadByName() {
        BillingActivity activity = start().get();
        assertEquals(640, ClientInfo.getScreenClass(activity));
        assertEquals(0.5625f, ClientInfo.getScreenScale(activity), 0.0001f);
        String cookies = CookieManager.getInstance().getCookie("https://en.game.example/");
        assertTrue(cookies, cookies.contains("ptxScreenWidth=1080"));
        assertEquals("GooglePlay", CookieHelper.getCookieValue("ptxInstallSrc"));
        // Looking up a cookie by name ignores case.
        assertEquals("GooglePlay", CookieHelper.getCookieValue("PTXINSTALLSRC"));
        // No ptxVirus cookie exists until setCookies is given a value.
        assertNull(CookieHelper.getCookieValue("ptxVirus"));
        CookieHelper.setCookies(activity, "abc");
        assertEquals("abc", CookieHelper.getCookieValue("ptxVirus"));
    }

    // An MF build, told apart by its package name.
    public static class MfActivity extends android.app.Activity {
        /**
         * Only the application context reports the MF package name; the activity's own context
         * keeps the real one.
         */
        @Override
        public Context getApplicationContext() {
            return new ContextWrapper(super.getApplicationContext()) {
                @Override
                public String getPackageName() {
                    return "com.talrotra.mf.lords";
                }
            };
        }
    }

    @Test
    public void mfBuildsWriteScreenCookiesToBothPortalHosts() {
        android.app.Activity activity = Robolectric.buildActivity(MfActivity.class).setup().get();
        // Even with a null value, device, version and screen cookies are written to both portal
        // hosts and none to the game host.
        CookieHelper.setCookies(activity, null);
        for (String host : new String[] {"https://gp.portal-one.example/", "https://gp.portal-two.example/"}) {
            String cookies = CookieManager.getInstance().getCookie(host);
            assertTrue(cookies, cookies.contains("ptxDevice=Android") && cookies.contains("ptxDeviceVersion=35")
                    && cookies.contains("ptxScreenClass=") && cookies.contains("ptxScreenScale="));
        }
        assertNull(CookieManager.getInstance().getCookie("https://en.game.example/"));
    }

    /**
     * 320 by 480 dp at mdpi falls into the lowest class, 240.
     */
    @Test
    @Config(qualifiers = "w320dp-h480dp-mdpi")
    public void smallScreensFallIntoTheLowestClass() {
        assertEquals(240, ClientInfo.getScreenClass(start().get()));
    }
}
