/*
 * Robolectric tests of VK and Facebook login through the page's passport links. Following a login
 * link starts a login screen, and its result loads the passport auth URL and is kept for the next
 * start. While logged in, the page's login link becomes a passport connect URL. Canceling loads
 * nothing; logout clears both logins but keeps the ptxVirus cookie. A fail link goes home, and
 * other links carry a Referer.
 */
package com.talrotra.vmmo;

import static com.talrotra.vmmo.MainScreenTest.client;
import static com.talrotra.vmmo.MainScreenTest.start;
import static com.talrotra.vmmo.MainScreenTest.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.facebook.AccessToken;
import com.talrotra.vmmo.auth.AuthUrls;
import com.talrotra.vmmo.billing.BillingActivity;
import com.talrotra.vmmo.util.ConnectionUtils;
import com.vk.api.sdk.VK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private final Application app = RuntimeEnvironment.getApplication();

    // Follows a link and hands the login screen that it starts the given result, as the host does.
    private static void logIn(BillingActivity activity, String link, String token, long expiresIn) {
        // The client must claim the link by returning true. The started login intent then receives
        // RESULT_OK with the token, user id u42 and expires_in, the way the login screen would
        // answer.
        assertTrue(client(activity).shouldOverrideUrlLoading(webView(activity), link));
        Intent login = shadowOf(activity).getNextStartedActivity();
        Intent result = new Intent().putExtra("access_token", token).putExtra("user_id", "u42").putExtra("expires_in", expiresIn);
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, result);
    }

    @Test
    public void vkLoginLoadsTheAuthUrlAndIsKeptForTheNextStart() {
        BillingActivity activity = start().get();
        // With expires_in 0 the token survives a restart, as the second start below shows.
        logIn(activity, "https://passport.game.example/login/vk", "vk-token", 0L);
        assertEquals(AuthUrls.vkAuthUrl("vk-token"), shadowOf(webView(activity)).getLastLoadedUrl());
        // The auth URL joins the auth path, the configured app id (lords-en in the config these
        // tests load) and the token.
        assertEquals("https://passport.game.example/auth/vk?app_id=lords-en&access_token=vk-token",
                AuthUrls.vkAuthUrl("vk-token"));
        // The VK user id from the result is stored for later connect URLs.
        assertEquals("u42", ConnectionUtils.getVkUserId(app));

        activity = start().get();
        // A second start loads the auth URL again from the stored token instead of the entry
        // point.
        assertEquals(AuthUrls.vkAuthUrl("vk-token"), shadowOf(webView(activity)).getLastLoadedUrl());
        // Logged in, the page's login link goes straight to the passport.
        client(activity).shouldOverrideUrlLoading(webView(activity), "https://passport.game.example/login/vk");
        // While logged in, the link loads the connect URL with the stored user id, and no login
        // screen starts.
        assertEquals(AuthUrls.vkLoginUrl("u42"), shadowOf(webView(activity)).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void expiredVkTokenIsClearedAtTheNextStart() {
        // With expires_in -1 the token is already expired. Re-running the application's onCreate
        // clears it, and the next start falls back to the English entry point.
        logIn(start().get(), "https://passport.game.example/login/vk", "old", -1L);
        ((GamesOnlineApp) app).onCreate();
        assertNull(ConnectionUtils.getVkToken(app));
        assertEquals("https://en.game.example/start", shadowOf(webView(start().get())).getLastLoadedUrl());
    }

    @Test
    public void facebookLoginLoadsTheAuthUrlAndIsKeptForTheNextStart() {
        BillingActivity activity = start().get();
        // The Facebook token contains a space, which the URL carries percent-encoded.
        logIn(activity, "https://passport.game.example/login/fb", "fb token", 3600L);
        assertEquals(AuthUrls.fbAuthUrl("fb token"), shadowOf(webView(activity)).getLastLoadedUrl());
        assertTrue(AuthUrls.fbAuthUrl("fb token").endsWith("access_token=fb%20token"));

        activity = start().get();
        // The Facebook login is also kept across starts. The login link then loads the connect URL
        // carrying the token itself, not a user id.
        assertEquals(AuthUrls.fbAuthUrl("fb token"), shadowOf(webView(activity)).getLastLoadedUrl());
        client(activity).shouldOverrideUrlLoading(webView(activity), "https://passport.game.example/login/fb");
        assertEquals(AuthUrls.fbLoginUrl("fb token"), shadowOf(webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void canceledLoginsLoadNothing() {
        BillingActivity activity = start().get();
        for (String link : new String[] {"https://passport.game.example/login/vk", "https://passport.game.example/login/fb"}) {
            // Canceling either login leaves the entry point loaded at start as the last URL. It
            // stores no VK token and no Facebook access token.
            client(activity).shouldOverrideUrlLoading(webView(activity), link);
            shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, new Intent());
            assertEquals("https://en.game.example/start", shadowOf(webView(activity)).getLastLoadedUrl());
        }
        assertNull(ConnectionUtils.getVkToken(app));
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void logoutUrlLogsOutOfBothKeepingTheVirusCookie() {
        BillingActivity activity = start().get();
        logIn(activity, "https://passport.game.example/login/vk", "vk-token", 0L);
        logIn(activity, "https://passport.game.example/login/fb", "fb-token", 0L);
        // Sets the ptxVirus cookie so the test can show that logout keeps it.
        CookieHelper.setCookies(activity, "v1");
        String logout = "https://passport.game.example/logout?back=1";
        // Logout signs out of VK and Facebook, keeps the virus cookie value, and still loads the
        // logout URL itself.
        client(activity).shouldOverrideUrlLoading(webView(activity), logout);
        assertFalse(VK.isLoggedIn());
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals("v1", CookieHelper.getCookieValue("ptxVirus"));
        assertEquals(logout, shadowOf(webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void failUrlGoesHomeAndOtherLinksLoadWithAReferer() {
        BillingActivity activity = start().get();
        WebView webView = webView(activity);
        // A link with fail=1 loads the home URL of the current language, EN here, in its place.
        client(activity).shouldOverrideUrlLoading(webView, "https://game.example/?fail=1");
        assertEquals("https://en.game.example/", shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).pushEntryToHistory("https://en.game.example/");
        // Other links are claimed and loaded by the client, with the current history entry sent as
        // the Referer header.
        assertTrue(client(activity).shouldOverrideUrlLoading(webView, "https://en.game.example/news"));
        assertEquals("https://en.game.example/news", shadowOf(webView).getLastLoadedUrl());
        assertEquals("https://en.game.example/", shadowOf(webView).getLastAdditionalHttpHeaders().get("Referer"));
    }
}
