/*
 * Robolectric tests of the JavaScript bridges and background services. They cover the page bridge
 * sending the push token and switching server language, and the Firebase and AppMetrica event
 * bridges. They also cover the rate-me schedule and screen, data messages turned into
 * notifications, and reading active SIM subscriptions. Activities are opened with MainScreenTest's
 * start and webView helpers. A local HttpServer receives the API request through a JVM-wide URL
 * handler.
 */
package com.talrotra.vmmo;

import static com.talrotra.vmmo.MainScreenTest.start;
import static com.talrotra.vmmo.MainScreenTest.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.SubscriptionManager;
import android.webkit.WebView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;
import com.talrotra.lords.R;
import com.talrotra.vmmo.billing.BillingActivity;
import com.talrotra.vmmo.fcm.MyFirebaseInstanceIDService;
import com.talrotra.vmmo.fcm.MyFirebaseMessagingService;
import com.yandex.metrica.impl.ob.SimInfo;
import com.yandex.metrica.impl.ob.SubscriptionInfoReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BridgesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    // Points the API server's fixed host at a server on this machine; the factory is JVM-wide
    // and can be set once, so the port travels in a system property.
    private static void routeApiServerTo(int port) {
        // The handler reads this property on every connection. Each test's new server port is
        // therefore used, even though the factory installed by the first test stays in place.
        System.setProperty("test.apiserver.port", String.valueOf(port));
        try {
            // Returning null for every protocol but https leaves the JVM's default handlers in
            // place, so the http URL built below opens normally.
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    // Any https host other than the API host fails with IOException, which keeps
                    // the test off the network.
                    if (!"apiserver.example".equals(url.getHost())) {
                        throw new IOException("no network in tests: " + url);
                    }
                    // url.getFile() keeps both path and query, so the request reaches the local
                    // context with its parameters.
                    return new URL("http://127.0.0.1:" + System.getProperty("test.apiserver.port") + url.getFile()).openConnection();
                }
            });
        } catch (Error alreadySet) {
            // set by an earlier test
        }
    }

    @Test
    public void pageBridgeSendsThePushTokenWithTheCustomerIdAndStoresTheServer() throws Exception {
        BlockingQueue<String> requests = new LinkedBlockingQueue<>();
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/notification/subscribeAndroid", exchange -> {
            // Only the query string is queued, since that is all the assertion compares.
            requests.add(exchange.getRequestURI().getQuery());
            // A response length of -1 sends headers with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        routeApiServerTo(server.getAddress().getPort());
        try {
            // The field is static and keeps its value across tests, so it is cleared first.
            MyFirebaseInstanceIDService.customerId = null;
            // The page bridge is the PtxWebViewClient registered under the JavaScript name
            // android.
            PtxWebViewClient bridge = (PtxWebViewClient) shadowOf(webView(start().get())).getJavascriptInterface("android");
            // A non-numeric id is ignored: the field stays null, and the isEmpty check below shows
            // it sent no request.
            bridge.saveCustomerId("not a number");
            assertNull(MyFirebaseInstanceIDService.customerId);
            bridge.saveCustomerId("123");
            assertEquals(Long.valueOf(123L), MyFirebaseInstanceIDService.customerId);
            // The request arrives on the server's thread, so poll waits up to ten seconds. The
            // query carries the app id, the customer id and the Firebase token, in that order.
            assertEquals("app_id=lords-en&customer_id=123&endpoint=" + FirebaseInstanceId.getInstance().getToken(), requests.poll(10, TimeUnit.SECONDS));
            assertTrue(requests.isEmpty());

            bridge.setDefaultServer("RU");
            assertEquals("https://game.example/", AppConfig.getValue(AppConfig.ConfigKey.URL_HOME));
            // The page starts on another host whose path contains the game host. After that,
            // setDefaultServer with EN leaves the home URL on the RU value.
            bridge.onPageStarted(null, "https://other.example/game.example", null);
            bridge.setDefaultServer("EN");
            assertEquals("https://game.example/", AppConfig.getValue(AppConfig.ConfigKey.URL_HOME));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void firebaseBridgeKeepsStringIntegerAndBooleanParameters() {
        AnalyticsBridge bridge = new AnalyticsBridge(app);
        // Only strings, ints and booleans survive. The double 1.5, the number 3000000000 (above
        // the int maximum of 2147483647), the nested object and the null are all dropped, leaving
        // three parameters.
        bridge.logEvent("level_up", "{\"name\":\"hero\",\"level\":5,\"won\":true,\"ratio\":1.5,\"big\":3000000000,\"nested\":{},\"none\":null}");
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(app);
        FirebaseAnalytics.Event event = analytics.events.get(0);
        assertEquals("level_up", event.name);
        Bundle parameters = event.parameters;
        assertEquals(3, parameters.size());
        assertEquals("hero", parameters.getString("name"));
        assertEquals(5, parameters.getInt("level"));
        assertTrue(parameters.getBoolean("won"));
        // Malformed JSON and a null payload still log their events, each with an empty Bundle.
        bridge.logEvent("broken", "{not json");
        bridge.logEvent("bare", null);
        assertTrue(analytics.events.get(1).parameters.isEmpty());
        assertTrue(analytics.events.get(2).parameters.isEmpty());
        // User properties pass through by name and value.
        bridge.setUserProperty("server", "EN");
        assertEquals("EN", analytics.userProperties.get("server"));
    }

    @Test
    public void appMetricaBridgeIsRegisteredAndOnlyLogsBadRegistrationJson() {
        WebView webView = webView(start().get());
        // The AppMetrica bridge is registered as AppMetricaInterface, and nothing is registered as
        // AnalyticsWebInterface.
        MetricaBridge bridge = (MetricaBridge) shadowOf(webView).getJavascriptInterface("AppMetricaInterface");
        assertNull(shadowOf(webView).getJavascriptInterface("AnalyticsWebInterface"));
        bridge.logEvent("registration_complete", "{\"login\":\"hero\"}");
        bridge.logEvent("tutorial_done", null);
        bridge.setUserProperty("id", "123");
        // A registration event with a login field, a bare event and a user property log no error.
        // A registration event without login does log an ERROR under the AppMetricaInterface tag.
        assertTrue(ShadowLog.getLogsForTag("AppMetricaInterface").stream().noneMatch(log -> log.type == android.util.Log.ERROR));
        bridge.logEvent("registration_complete", "{\"name\":\"hero\"}");
        assertTrue(ShadowLog.getLogsForTag("AppMetricaInterface").stream().anyMatch(log -> log.type == android.util.Log.ERROR));
    }

    /**
     * Moves launchDate back by the given days plus one more minute, so the age is just past a
     * whole-day mark, and stores the gap. commit writes synchronously, so the next check reads
     * these values.
     */
    private static void setRateSchedule(SharedPreferences preferences, long daysAgo, long gapDays) {
        preferences.edit().putLong("launchDate", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(daysAgo) - 60000L)
                .putLong("gapBeforeNextLaunch", gapDays).commit();
    }

    @Test
    public void rateMeFollowsItsScheduleAndRatingStopsIt() {
        SharedPreferences preferences = app.getSharedPreferences("appRater", 0);
        // The first check ever shows nothing and seeds a gap of one day.
        assertFalse(RateMeActivity.shouldShowRateDialog(app));
        assertEquals(1L, preferences.getLong("gapBeforeNextLaunch", 0L));
        // Each pair is the gap in days and the gap expected after the dialog shows. One day short
        // of the gap nothing shows; at the gap it shows and the gap grows 1, 3, 7, 14, then stays
        // at 14.
        long[][] steps = {{1, 3}, {3, 7}, {7, 14}, {14, 14}};
        for (long[] step : steps) {
            setRateSchedule(preferences, step[0] - 1, preferences.getLong("gapBeforeNextLaunch", 0L));
            assertFalse(RateMeActivity.shouldShowRateDialog(app));
            setRateSchedule(preferences, step[0], preferences.getLong("gapBeforeNextLaunch", 0L));
            assertTrue(RateMeActivity.shouldShowRateDialog(app));
            assertEquals(step[1], preferences.getLong("gapBeforeNextLaunch", 0L));
        }

        setRateSchedule(preferences, 14, 14);
        // With a 14-day-old launch and a gap of 14, the main screen starts RateMeActivity itself.
        BillingActivity main = start().get();
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(RateMeActivity.class.getName(), rate.getComponent().getClassName());
        RateMeActivity activity = Robolectric.buildActivity(RateMeActivity.class, rate).setup().get();
        WebView page = activity.findViewById(R.id.root_view);
        // The dialog is HTML loaded into a WebView whose rate button calls the android bridge.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("android.buttonRateOnClick()"));
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Enjoying the game?"));
        activity.buttonRateOnClick();
        // Rating opens the store page for this package and finishes the screen.
        assertEquals("market://details?id=com.talrotra.lords", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
        // With activity checks on, the store intent has nothing to resolve to, yet the next rate
        // click still finishes the screen.
        shadowOf(app).checkActivities(true);
        activity = Robolectric.buildActivity(RateMeActivity.class, rate).setup().get();
        activity.buttonRateOnClick();
        assertTrue(activity.isFinishing());
        // Once rated, even a 30-day-old launch past its gap shows nothing.
        setRateSchedule(preferences, 30, 14);
        assertFalse(RateMeActivity.shouldShowRateDialog(app));
    }

    private static RemoteMessage message(Map<String, String> data) {
        // A message carrying the given data map; the service reads the title and text from that
        // data.
        return new RemoteMessage("sender", data, "body");
    }

    @Test
    public void dataMessageBecomesANotificationThatOpensTheMainScreen() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Data with no title or body posts nothing.
        service.onMessageReceived(message(Collections.emptyMap()));
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        // With notifications disabled, nothing is posted even for a complete message.
        shadowOf(manager).setNotificationsEnabled(false);
        service.onMessageReceived(message(Map.of("title", "News", "body", "Event today")));
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        shadowOf(manager).setNotificationsEnabled(true);
        service.onMessageReceived(message(Map.of("title", "News", "body", "Event today")));
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The posted notification uses the game_news channel, has a small icon, carries the title
        // and text, and opens BillingActivity when tapped.
        assertEquals("game_news", notification.getChannelId());
        assertNotNull(notification.getSmallIcon());
        assertEquals("News", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Event today", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(BillingActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void activeSubscriptionsAreListedAndAFailingServiceGivesNone() {
        SubscriptionManager manager = app.getSystemService(SubscriptionManager.class);
        // Two subscriptions: the first roams and has a carrier name, the second does neither. MCC
        // and MNC are given as strings.
        shadowOf(manager).setActiveSubscriptionInfoList(Arrays.asList(
                SubscriptionInfoBuilder.newBuilder().setId(1).setMcc("250").setMnc("01").setDataRoaming(1).setCarrierName("One").buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setMcc("401").setMnc("77").setDataRoaming(0).buildSubscriptionInfo()));
        List<SimInfo> sims = SubscriptionInfoReader.getActiveSubscriptions(app);
        assertEquals(2, sims.size());
        // The strings 250 and 01 become the integers 250 and 1.
        assertEquals(Integer.valueOf(250), sims.get(0).mcc);
        assertEquals(Integer.valueOf(1), sims.get(0).mnc);
        assertTrue(sims.get(0).roaming);
        assertEquals("One", sims.get(0).carrierName);
        assertEquals(Integer.valueOf(77), sims.get(1).mnc);
        assertFalse(sims.get(1).roaming);

        // A null list and a SecurityException from the service both give an empty list rather than
        // null.
        shadowOf(manager).setActiveSubscriptionInfoList(null);
        assertTrue(SubscriptionInfoReader.getActiveSubscriptions(app).isEmpty());
        shadowOf(manager).setThrowException(new SecurityException("no permission"));
        assertTrue(SubscriptionInfoReader.getActiveSubscriptions(app).isEmpty());
    }
}
