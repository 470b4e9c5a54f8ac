/*
 * Drives BillingActivity's buy-link and update paths under Robolectric against a real local HTTP
 * server, which records each POST body and its X-Talrotra-Digest header and replies with the
 * status held in gatewayStatus. Each test starts the activity through MainScreenTest's helpers and
 * hands a link to its WebView client. It then waits for the toast, checks what reached the server,
 * and asks a fresh BillingClient whether the purchase is still owned. Setup also registers a
 * package named com.android.vending; without it a buy link loads as an ordinary URL.
 */
package com.talrotra.vmmo;

import static com.talrotra.vmmo.MainScreenTest.client;
import static com.talrotra.vmmo.MainScreenTest.start;
import static com.talrotra.vmmo.MainScreenTest.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.sun.net.httpserver.HttpServer;
import com.talrotra.vmmo.billing.BillingActivity;
import com.talrotra.vmmo.util.ConnectionUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    private static final String THANKS = "Спасибо за покупку!\nПокупка будет доставлена в ближайшее время.";
    private static final String FAILED = "Покупка не удалась\nПопробуйте перезапустить игру";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Written on the server's handler threads under the bodies lock; index i of digests is the
     * header sent with bodies[i].
     */
    private final List<String> bodies = new ArrayList<>();
    private final List<String> digests = new ArrayList<>();
    /**
     * Volatile because the handler thread reads it while a test changes it between requests.
     */
    private volatile int gatewayStatus = 200;
    private HttpServer gateway;
    private String gatewayUrl;

    @Before
    public void startGatewayAndInstallTheStore() throws Exception {
        // Port 0 lets the system pick a free port, so gatewayUrl has to be built from getAddress
        // after binding.
        gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gateway.createContext("/PaymentGateway/google-play", exchange -> {
            synchronized (bodies) {
                bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                digests.add(exchange.getRequestHeaders().getFirst("X-Talrotra-Digest"));
            }
            // The reply body never changes; only the status code separates an accepted
            // verification (200) from a failed one (500).
            byte[] answer = "{\"status\":1,\"message\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(gatewayStatus, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        gateway.start();
        gatewayUrl = "http://127.0.0.1:" + gateway.getAddress().getPort() + "/PaymentGateway/google-play";
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(store);
    }

    @After
    public void stopGateway() {
        gateway.stop(0);
    }

    /**
     * The gateway URL is percent-encoded so its ':' and '/' stay inside the single payment_gateway
     * query value.
     */
    private String link(String scheme, String gateway) throws Exception {
        return scheme + "://buy?game_id=7&user_id=42&item_to_purchase_id=gold_100&payment_gateway="
                + URLEncoder.encode(gateway, "UTF-8");
    }

    /**
     * Polls up to 200 times at 50 ms, about ten seconds in all, running the main looper each round
     * so that toasts posted from other threads appear; returns null if none came.
     */
    private static String awaitToast() throws InterruptedException {
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50L);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The list is filled only because the billing client answers synchronously; a new client sees
     * the same owned store that the activity's client wrote.
     */
    private List<Purchase> owned() {
        List<Purchase> owned = new ArrayList<>();
        BillingClient.newBuilder(app).setListener((result, list) -> { }).build()
                .queryPurchasesAsync(BillingClient.SkuType.INAPP, (result, list) -> owned.addAll(list));
        return owned;
    }

    @Test
    public void purchaseLinkBuysPostsToTheGatewayAndConsumes() throws Exception {
        BillingActivity activity = start().get();
        BillingClient.setNextPurchase("tok-1", "sig-1");
        assertTrue(client(activity).shouldOverrideUrlLoading(webView(activity), link("ptx-app", gatewayUrl)));
        // The gateway named in the link is stored and read back through ConnectionUtils.
        assertEquals(gatewayUrl, ConnectionUtils.getPaymentGatewayUrl(app));
        assertEquals(THANKS, awaitToast());
        JSONObject posted = new JSONObject(bodies.get(0));
        assertEquals("gold_100", posted.getString("productId"));
        // The account id begins with the link's game_id 7 and user_id 42.
        assertEquals("7:42:empty:1:", posted.getString("obfuscatedAccountId"));
        assertEquals("tok-1", posted.getString("purchaseToken"));
        // The purchase signature reaches the server as the digest header.
        assertEquals("sig-1", digests.get(0));
        // Nothing left owned means the purchase was consumed after the 200 reply.
        assertTrue(owned().isEmpty());
    }

    @Test
    public void failedVerificationIsTriedThreeTimesAndThePurchaseIsHandledAtTheNextConnect() throws Exception {
        gatewayStatus = 500;
        BillingActivity activity = start().get();
        BillingClient.setNextPurchase("tok-2", "sig-2");
        client(activity).shouldOverrideUrlLoading(webView(activity), link("talrotra-billing", gatewayUrl));
        assertEquals(FAILED, awaitToast());
        // Three POSTs show that verification was tried three times before the failure toast.
        assertEquals(3, bodies.size());
        assertEquals(1, owned().size());

        // Cleared so that awaitToast waits for a new toast instead of returning the failure text
        // at once.
        ShadowToast.reset();
        gatewayStatus = 200;
        // A second start reconnects billing, finds the still-owned purchase and verifies it again,
        // which makes the fourth POST.
        start();
        assertEquals(THANKS, awaitToast());
        assertEquals(4, bodies.size());
        assertTrue(owned().isEmpty());
    }

    @Test
    public void linksThatCannotBuyLoadAsOrdinaryLinks() throws Exception {
        BillingActivity activity = start().get();
        // A gateway without a scheme makes the link unusable for buying.
        String malformed = link("ptx-app", "no-scheme/gateway");
        client(activity).shouldOverrideUrlLoading(webView(activity), malformed);
        // The WebView loaded the link itself, and no gateway URL was stored.
        assertEquals(malformed, shadowOf(webView(activity)).getLastLoadedUrl());
        assertNull(ConnectionUtils.getPaymentGatewayUrl(app));

        shadowOf(app.getPackageManager()).deletePackage("com.android.vending");
        String noStore = link("ptx-app", gatewayUrl);
        client(activity).shouldOverrideUrlLoading(webView(activity), noStore);
        assertEquals(noStore, shadowOf(webView(activity)).getLastLoadedUrl());
        assertNull(ConnectionUtils.getPaymentGatewayUrl(app));
    }

    @Test
    public void highPriorityOrInterruptedUpdateStartsTheUpdateFlow() {
        // Priority 5 triggers the flow while 4 does not, so the cut-off lies between them.
        AppUpdateManagerFactory.setUpdate(app, UpdateAvailability.UPDATE_AVAILABLE, 5);
        BillingActivity activity = start().get();
        ShadowActivity.IntentForResult update = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(101414, update.requestCode);
        // Cancelling the update screen brings a toast asking the player to update next time.
        shadowOf(activity).receiveResult(update.intent, Activity.RESULT_CANCELED, new Intent());
        assertEquals("Пожалуйста обновите игру в следующий раз", ShadowToast.getTextOfLatestToast());

        AppUpdateManagerFactory.setUpdate(app, UpdateAvailability.UPDATE_AVAILABLE, 4);
        assertNull(shadowOf(start().get()).getNextStartedActivityForResult());

        // An update already in progress restarts the flow even with priority 0.
        AppUpdateManagerFactory.setUpdate(app, UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS, 0);
        assertEquals(101414, shadowOf(start().get()).getNextStartedActivityForResult().requestCode);
    }
}
