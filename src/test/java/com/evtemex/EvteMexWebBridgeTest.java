/*
 * Tests the bridge object that web pages call by invoking each bridge method directly and checking
 * its effect through Robolectric shadows. The effects checked are the WebView's last loaded URL,
 * started activities, toasts, the push service's device record and requests reaching a local HTTP
 * server. createBridge builds a fresh bridge for each test over a new WebView and a main-looper
 * Handler. Most tests therefore call idle() after a bridge call, so work handed to the main looper
 * has run before the assertions. The fields app and server and the helper waitUntil are inherited
 * from AppTestSupport; the registration tests poll server's push records until the asynchronous
 * work lands.
 */
package com.evtemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.evtemex.activity.PreferenceActivity;
import com.evtemex.activity.WebViewActivity;
import com.evtemex.common.PreferenceHelper;
import com.evtemex.common.PriviaApp;
import com.evtemex.model.MemberPushInfo;
import com.fingerpush.android.FingerPushManager;
import com.fingerpush.android.GCMConstants;
import com.fingerpush.android.NetworkUtility;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class EvteMexWebBridgeTest extends AppTestSupport {

    /**
     * Both fields are rebuilt before every test, so no bridge state carries from one test to the
     * next.
     */
    private WebView webView;
    private EvteMexWebBridge bridge;

    @Before
    public void createBridge() {
        webView = new WebView(app);
        bridge = new EvteMexWebBridge(webView, app, new Handler(Looper.getMainLooper()));
    }

    /**
     * Runs every task already queued on the main looper, without advancing the clock, so delayed
     * tasks are not run.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void reportsVersionAndConfigAndLoadsUrls() throws Exception {
        // Defines.jsonConfig is static and shared with other tests. Here version_android.ver is
        // 20100, which getVersionCode is expected to return, while getVersionInfo is expected to
        // return the whole config as JSON text.
        Defines.jsonConfig = new JSONObject("{\"version_android\":{\"ver\":20100}}");
        assertEquals(20100, bridge.getVersionCode());
        assertEquals("{\"version_android\":{\"ver\":20100}}", bridge.getVersionInfo());

        // The test idles before reading the last loaded URL, so a load posted to the main looper
        // is counted as well as one done inline.
        bridge.loadUrl("https://mw.tripshop.example/page");
        idle();
        assertEquals("https://mw.tripshop.example/page", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void openBrowserOpensWebUrlsAndToastsOthers() {
        bridge.openBrowser("https://mw.tripshop.example/event");
        idle();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://mw.tripshop.example/event"), view.getData());

        // A market: link is not an http or https address, so no activity is expected to start and
        // the bridge's validation toast is expected instead.
        bridge.openBrowser("market://details?id=com.evtemex");
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("이동할 URL주소가 유효한 웹주소 형식이 아닙니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void windowsOpenAsChildWebViewsOfTheMainScreen() {
        Intent intent = new Intent(app, WebViewActivity.class)
                .putExtra("INTRO_URL", "https://mw.tripshop.example/intro")
                .putExtra("push_recv_agree_yn", "N");
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // mainWebView is a private static field of WebViewActivity, read by reflection because the
        // child windows are added to it as child views.
        WebView main = ReflectionHelpers.getStaticField(WebViewActivity.class, "mainWebView");

        bridge.openWindow("https://mw.tripshop.example/child");
        idle();
        // openWindow is expected to add the first child window and hide the title bar lytitleBody.
        assertEquals(1, main.getChildCount());
        assertEquals("https://mw.tripshop.example/child", shadowOf((WebView) main.getChildAt(0)).getLastLoadedUrl());
        assertEquals(View.GONE, screen.findViewById(R.id.lytitleBody).getVisibility());

        // openXWindow is expected to add a second child after the first and to show the title bar
        // again.
        bridge.openXWindow("https://mw.tripshop.example/xchild");
        idle();
        assertEquals(2, main.getChildCount());
        assertEquals("https://mw.tripshop.example/xchild", shadowOf((WebView) main.getChildAt(1)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lytitleBody).getVisibility());
    }

    /**
     * Adding "sale" and "news", removing "sale" and clearing the identity should leave exactly
     * ["news"] as tags and an empty identity on the push service's device record.
     */
    @Test
    public void pushTagsAndIdentityReachThePushService() throws Exception {
        FingerPushManager push = FingerPushManager.getInstance(app);
        push.setIdentity("member1");
        bridge.setPushTag("sale");
        bridge.setPushTag("news");
        bridge.removePushTag("sale");
        bridge.removePushIdentity();
        idle();

        // A one-element array lets the anonymous listener hand its result out of the callback; the
        // result is only there after the following idle.
        JSONObject[] device = new JSONObject[1];
        push.getDeviceInfo(new NetworkUtility.ObjectListener() {
            @Override
            public void onComplete(String code, String message, JSONObject data) {
                device[0] = data;
            }

            @Override
            public void onError(String code, String message) {
            }
        });
        idle();
        assertEquals("[\"news\"]", device[0].getJSONArray("tags").toString());
        assertEquals("", device[0].getString("identity"));
    }

    @Test
    public void setActionPreferenceOpensThePushSettingsForTheUser() {
        bridge.setAction("Preference", "member1");
        idle();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(PreferenceActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("member1", settings.getStringExtra("userid"));
    }

    @Test
    public void setActionOpensTheParsedIntentWithoutItsComponent() {
        // The intent: URI names its own component. The started intent is expected to carry the
        // parsed tripapp data and the BROWSABLE category, but to have no component.
        bridge.setAction("scheme", "intent://shop/item#Intent;scheme=tripapp;component=com.other/.Steal;end");
        idle();
        Intent parsed = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse("tripapp://shop/item"), parsed.getData());
        assertTrue(parsed.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertNull(parsed.getComponent());

        bridge.setAction("scheme", "#Intent;scheme=tripapp");
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        // With activity checking on, starting an intent that no installed activity resolves throws
        // ActivityNotFoundException. The test continues past the next call, so the bridge is
        // expected to absorb that failure and record no start.
        shadowOf(app).checkActivities(true);
        bridge.setAction("scheme", "intent://shop/item#Intent;scheme=notinstalled;end");
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void setActionLoginPostsThePushIdWithoutHoldingTheUiThread() throws Exception {
        // The server's handler holds its answer until this latch is released. If setAction blocked
        // the main thread on the request, idle() would only return after the handler's 5-second
        // wait, answered would already be true, and the assertFalse below would fail.
        CountDownLatch release = new CountDownLatch(1);
        AtomicBoolean answered = new AtomicBoolean();
        AtomicReference<String> form = new AtomicReference<>();
        // Port 0 lets the system pick a free port on the loopback address, and a backlog of 0 uses
        // the system default.
        HttpServer pushServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        pushServer.createContext("/", exchange -> {
            form.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            try {
                // If the latch is never released, the handler still answers after 5 seconds rather
                // than hanging the server thread.
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            answered.set(true);
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        pushServer.start();
        try {
            // Defines.baseUrl is pointed at the test server's port so the login post is sent to
            // it.
            Defines.baseUrl = "http://mw.tripshop.example:" + pushServer.getAddress().getPort();
            PriviaApp.registrationToken = "device1";
            bridge.setAction("login", "member1");
            idle();
            assertFalse(answered.get());
            release.countDown();
            waitUntil(answered::get);
            // The form body is expected to hold the registration token as regid, the literal
            // type=id, and the member id.
            assertEquals("regid=device1&type=id&id=member1", form.get());
        } finally {
            // Stopping with a delay of 0 frees the port at once, even when an assertion above has
            // failed.
            pushServer.stop(0);
        }
    }

    @Test
    public void startRegistrationRegistersTheMemberAgainOnTheSameDevice() {
        bridge.startRegistration("member1");
        // Registration runs asynchronously, so the test polls the server until a record exists for
        // the device's project token.
        waitUntil(() -> server.pushInfo(GCMConstants.getProjectToken(app)) != null);
        String token = GCMConstants.getProjectToken(app);
        MemberPushInfo info = server.pushInfo(token);
        assertEquals("member1", info.getMember_id());
        assertEquals("Y", info.getPush_yn());
        assertEquals("N", info.getPush_recv_agree_yn());

        // A new page's bridge, the device already registered.
        new EvteMexWebBridge(webView, app, new Handler(Looper.getMainLooper())).startRegistration("member2");
        // A second bridge over the same WebView stands for a new page. Re-registering is expected
        // to update the member on the existing record, leave the device token unchanged and store
        // member2 as the logged-in user id.
        waitUntil(() -> "member2".equals(server.pushInfo(token).getMember_id()));
        assertEquals(token, GCMConstants.getProjectToken(app));
        assertEquals("member2", PreferenceHelper.getInstance().getString(app, "Preference.Login.User.Id", ""));
    }
}
