/*
 * Tests WebViewActivity, the main screen that hosts the shop's WebView. The areas covered are
 * choosing the first page from an intro URL, a dynamic link, a push, a scheme link or an activity
 * result, and link handling in shouldOverrideUrlLoading. They also cover child windows, the back
 * and menu keys, page and SSL dialogs, load errors, downloads and push registration. Each test
 * opens the screen through a full lifecycle, keeping the controller so it can deliver new intents
 * or pause and resume. The main WebView's shadow is then used to call its clients' callbacks
 * directly. Loads that the activity posts are read through loaded(), which idles first. idleFor
 * advances the clock for delayed landings. Registration work is waited on with the inherited
 * waitUntil, together with the screen's private mRequestInFlight flag.
 */
package com.evtemex.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.evtemex.AppTestSupport;
import com.evtemex.R;
import com.evtemex.common.PreferenceHelper;
import com.evtemex.common.PriviaApp;
import com.evtemex.model.MemberPushInfo;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class WebViewActivityTest extends AppTestSupport {

    private static final String HOME = "https://mw.tripshop.example";
    private static final String INTRO = HOME + "/intro";
    private static final String EVENT = HOME + "/event/7";
    private static final String DEAL = HOME + "/deal";

    private ActivityController<WebViewActivity> controller;

    @Before
    public void resetPageState() {
        // mPageLoading is a static of WebViewActivity and outlives each screen, so it is cleared
        // before every test.
        ReflectionHelpers.setStaticField(WebViewActivity.class, "mPageLoading", false);
    }

    /**
     * An empty ad agreement makes the screen ask for it, as
     * adAgreementIsAskedSavedAndSentToTheServer shows; "N" or "Y" skips the question.
     */
    private static Intent launch(String introUrl, String adAgreement) {
        return new Intent().putExtra("INTRO_URL", introUrl).putExtra("push_recv_agree_yn", adAgreement);
    }

    private WebViewActivity open(Intent intent) {
        controller = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        return controller.get();
    }

    private static WebView webView(WebViewActivity screen) {
        return (WebView) ((ViewGroup) screen.findViewById(R.id.lyWebViewBody)).getChildAt(0);
    }

    /**
     * Idles first so a load posted to the main looper is counted.
     */
    private static String loaded(WebViewActivity screen) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView(screen)).getLastLoadedUrl();
    }

    /**
     * Advances the main looper's clock, running delayed tasks such as the landing load that
     * follows a push or scheme link after about 2 seconds.
     */
    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Calls shouldOverrideUrlLoading directly. True means the screen handled the link itself;
     * false lets the WebView load it.
     */
    private static boolean link(WebViewActivity screen, String url) {
        WebView view = webView(screen);
        return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Waits until the device is registered and the screen's first push settings request is answered. */
    private MemberPushInfo registered(WebViewActivity screen) {
        // Three conditions together: the device has a token, the server holds a record for it, and
        // the screen's own settings request, read by reflection from mRequestInFlight, has
        // finished.
        waitUntil(() -> !PriviaApp.registrationToken.isEmpty() && server.pushInfo(PriviaApp.registrationToken) != null
                && !(boolean) ReflectionHelpers.getField(screen, "mRequestInFlight"));
        return server.pushInfo(PriviaApp.registrationToken);
    }

    private static Uri dynamicLink(String link) {
        // Builds HOME with the target URL as the encoded "link" query parameter, e.g.
        // HOME?link=https%3A%2F%2F...%2Fevent%2F7 for EVENT.
        return Uri.parse(HOME).buildUpon().appendQueryParameter("link", link).build();
    }

    private String pref(String key) {
        return PreferenceHelper.getInstance().getString(app, key, null);
    }

    @Test
    public void opensTheIntroUrlTheHttpsBaseOrADynamicLink() {
        assertEquals(INTRO, loaded(open(launch(INTRO, "N"))));
        // A dynamic link in the intent's data is expected to win over the intro URL.
        assertEquals(EVENT, loaded(open(launch(INTRO, "N").setData(dynamicLink(EVENT)))));

        // With an empty intro URL the screen is expected to load the https base, show no dialog
        // and use mixed-content compatibility mode.
        WebViewActivity screen = open(launch("", "N"));
        assertEquals(HOME, loaded(screen));
        assertNull(shownDialog());
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, webView(screen).getSettings().getMixedContentMode());
        // A new intent carrying a dynamic link is expected to load its target in the existing
        // screen.
        controller.newIntent(new Intent().setData(dynamicLink(DEAL)));
        assertEquals(DEAL, loaded(screen));
        // a URL handed back as a result (request 1000) is loaded
        ReflectionHelpers.callInstanceMethod(screen, "onActivityResult", ClassParameter.from(int.class, 1000),
                ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, new Intent().putExtra("URL", EVENT)));
        assertEquals(EVENT, loaded(screen));
    }

    @Test
    public void pushShowsItsDialogAndLoadsItsLanding() {
        // The push extras give a message, a landing page, an id and a mode.
        WebViewActivity screen = open(launch(INTRO, "N").putExtra("push", true).putExtra("message", "Sale today")
                .putExtra("landing", EVENT).putExtra("push_id", "p1").putExtra("push_mode", "DEF"));
        // The push dialog is expected to show the message, a blank line, then the default push
        // text. The intro page loads first and the landing 2 seconds later, and the push is marked
        // read in preferences.
        assertEquals("Sale today\n\n" + app.getString(R.string.dialog_push_default_message), messageOf(shownDialog()));
        assertEquals(INTRO, loaded(screen));
        idleFor(2);
        assertEquals(EVENT, loaded(screen));
        assertTrue(PreferenceHelper.getInstance().getBoolean(app, "Push.Read.Message", false));

        // A push arriving in the running screen is expected to show its dialog without loading;
        // only the positive button loads its landing.
        controller.newIntent(new Intent().putExtra("push", true).putExtra("message", "Second").putExtra("landing", DEAL));
        AlertDialog dialog = shownDialog();
        assertTrue(messageOf(dialog).startsWith("Second\n\n"));
        assertEquals(EVENT, loaded(screen));
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(DEAL, loaded(screen));
    }

    @Test
    public void aLauncherIntentKeepsThePageTheLinkOpened() {
        WebViewActivity screen = open(launch(INTRO, "N").setAction(Intent.ACTION_VIEW).setData(Uri.parse("evtemex://action?landing=" + EVENT)));
        idleFor(2);
        // A launcher intent delivered after a scheme link is expected to keep the page the link
        // opened rather than reloading the start page.
        controller.newIntent(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertEquals(EVENT, loaded(screen));
    }

    @Test
    public void schemeLinkLoadsItsHttpLanding() {
        WebViewActivity screen = open(launch(INTRO, "N").setAction(Intent.ACTION_VIEW).setData(Uri.parse("evtemex://action?landing=" + EVENT)));
        assertEquals(INTRO, loaded(screen));
        idleFor(2);
        assertEquals(EVENT, loaded(screen));

        // A scheme link delivered to the running screen is expected to load its landing at once,
        // without the 2-second delay.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("evtemex://action?landing=" + DEAL)));
        assertEquals(DEAL, loaded(screen));
        // A landing with a javascript: scheme is expected to be ignored, leaving DEAL loaded.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("evtemex://action?landing=javascript:steal()")));
        assertEquals(DEAL, loaded(screen));
    }

    @Test
    public void adAgreementIsAskedSavedAndSentToTheServer() {
        WebViewActivity screen = open(launch(INTRO, ""));
        AlertDialog ask = shownDialog();
        assertEquals(app.getString(R.string.dialog_settings_alert_message4), messageOf(ask));
        assertEquals(app.getString(R.string.dialog_common_like), ask.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(app.getString(R.string.dialog_common_later), ask.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // The device is expected to be registered with agreement N before the question is
        // answered.
        assertEquals("N", registered(screen).getPush_recv_agree_yn());

        // Accepting is expected to store "Y" at once, then show a confirmation after the server
        // answers. The (?s) flag lets .* run across the newlines after the dotted date and message
        // text, and the server record is expected to become Y.
        click(ask, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Y", pref("Alarm.addvertisement.broadcast.agree.action"));
        waitUntil(() -> shownDialog() != null && shownDialog() != ask);
        assertTrue(messageOf(shownDialog()).matches("(?s)\\d{4}\\.\\d{2}\\.\\d{2}\n\n"
                + app.getString(R.string.dialog_settings_alert_message2) + ".*"));
        assertEquals("Y", server.pushInfo(PriviaApp.registrationToken).getPush_recv_agree_yn());
    }

    @Test
    public void deviceAndMemberRegisterTheirPushSettings() {
        WebViewActivity screen = open(launch(INTRO, "N"));
        MemberPushInfo info = registered(screen);
        // Device type A, push Y and agreement N are expected for a fresh device.
        assertEquals("A", info.getDevice_type());
        assertEquals("Y", info.getPush_yn());
        assertEquals("N", info.getPush_recv_agree_yn());

        assertTrue(link(screen, "evtemex://startRegistration?userId=m100"));
        waitUntil(() -> "m100".equals(server.pushInfo(PriviaApp.registrationToken).getMember_id()));
        assertEquals("m100", pref("Preference.Login.User.Id"));
    }

    @Test
    public void appLinksStartTheirApps() {
        WebViewActivity screen = open(launch(INTRO, "N"));
        // A plain https shop link returns false so the WebView loads it itself.
        assertFalse(link(screen, DEAL));

        // tel: is expected to start a dial intent and sms: a send-to intent, each with the link as
        // its data.
        assertTrue(link(screen, "tel:0212345678"));
        assertStarted(Intent.ACTION_DIAL, "tel:0212345678");
        assertTrue(link(screen, "sms:01012345678"));
        assertStarted(Intent.ACTION_SENDTO, "sms:01012345678");
        // An https link on a card-payment host is expected to open in another app, unlike the shop
        // link above.
        assertTrue(link(screen, "https://card.hyundaicard.com/pay"));
        assertStarted(Intent.ACTION_VIEW, "https://card.hyundaicard.com/pay");
        // mailto: is expected to become a send intent, with the address in EXTRA_EMAIL and the
        // subject query parameter as EXTRA_SUBJECT.
        assertTrue(link(screen, "mailto:help@tripshop.example?subject=Hi"));
        Intent intent = started();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertArrayEquals(new String[] { "help@tripshop.example" }, intent.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Hi", intent.getStringExtra(Intent.EXTRA_SUBJECT));

        assertTrue(link(screen, "evtemex://Preference?userId=u7"));
        intent = started();
        assertEquals(PreferenceActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("u7", intent.getStringExtra("userid"));

        // The url parameter is expected to be taken whole, including its own ?q=1, and opened in a
        // browser.
        assertTrue(link(screen, "evtemex://openBrowser?url=https://www.example.com/p?q=1"));
        assertStarted(Intent.ACTION_VIEW, "https://www.example.com/p?q=1");
        // An ftp address is expected to start nothing and show the same validation toast as the
        // bridge's openBrowser.
        assertTrue(link(screen, "evtemex://openBrowser?url=ftp://files.example.com/a"));
        assertNull(started());
        assertEquals("이동할 URL주소가 유효한 웹주소 형식이 아닙니다.", ShadowToast.getTextOfLatestToast());

        // getVersionCode is expected to answer by loading a javascript: call that passes the
        // version to the page.
        assertTrue(link(screen, "evtemex://getVersionCode"));
        assertEquals("javascript:getVersionCodeEvent('20100')", loaded(screen));

        assertTrue(link(screen, "rtsp://media.tripshop.example/a.mp3"));
        assertEquals("audio/*", started().getType());
        assertTrue(link(screen, "rtsp://media.tripshop.example/b.mp4"));
        assertEquals("video/*", started().getType());
    }

    private void assertStarted(String action, String data) {
        Intent intent = started();
        assertEquals(action, intent.getAction());
        assertEquals(data, intent.getDataString());
    }

    /**
     * Registers a fake activity that handles ACTION_VIEW with DEFAULT for the scheme, so intents
     * for that scheme resolve while activity checking is on.
     */
    private void installAppFor(String scheme) {
        ComponentName component = new ComponentName("com.example." + scheme, "com.example." + scheme + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    @Test
    public void paymentAndIntentLinksOpenTheAppOrItsMarketPage() {
        // With activity checking on, an unresolved start throws, so only the market and kb-acp
        // schemes can open an activity here.
        shadowOf(app).checkActivities(true);
        installAppFor("market");
        installAppFor("kb-acp");
        WebViewActivity screen = open(launch(INTRO, "N"));

        // An installed payment scheme is expected to be started directly.
        assertTrue(link(screen, "kb-acp://pay?id=1"));
        assertStarted(Intent.ACTION_VIEW, "kb-acp://pay?id=1");
        // A payment scheme with no installed app is expected to open the store page for that card
        // app instead.
        assertTrue(link(screen, "hdcardappcardansimclick://pay?id=1"));
        assertStarted(Intent.ACTION_VIEW, "market://details?id=com.hyundaicard.appcard");
        assertTrue(link(screen, "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end"));
        assertStarted(Intent.ACTION_VIEW, "market://search?q=com.example.scanner");
        // An intent: link without // is expected to open the store details page for its package.
        assertTrue(link(screen, "intent:kakaolink://send?msg=1#Intent;package=com.kakao.talk;end;"));
        assertStarted(Intent.ACTION_VIEW, "market://details?id=com.kakao.talk");
        // An intent with an action but no package is expected to be left to the WebView.
        assertFalse(link(screen, "intent:#Intent;action=android.intent.action.SEND;end"));
        // The ispmobile scheme is expected to load its download page inside the WebView rather
        // than start an activity.
        assertTrue(link(screen, "ispmobile://TID=1"));
        assertEquals("http://mobile.vpay.co.kr/jsp/MISP/andown.jsp", loaded(screen));
        assertNull(started());
    }

    /**
     * onCreateWindow expects a Message whose obj is a WebViewTransport; the new child WebView is
     * read back from that transport.
     */
    private static Message windowRequest(WebView opener) {
        Message message = Message.obtain(new Handler(Looper.getMainLooper()));
        message.obj = opener.new WebViewTransport();
        return message;
    }

    @Test
    public void windowOpenAddsAChildThatCloseOrBackRemoves() {
        WebViewActivity screen = open(launch(INTRO, "N"));
        WebView main = webView(screen);
        Message request = windowRequest(main);
        // Returning true means a child was created; it is expected as main's first child and set
        // into the transport.
        assertTrue(shadowOf(main).getWebChromeClient().onCreateWindow(main, false, true, request));
        WebView child = ((WebView.WebViewTransport) request.obj).getWebView();
        assertSame(child, main.getChildAt(0));
        shadowOf(main).getWebChromeClient().onCloseWindow(child);
        assertEquals(0, main.getChildCount());

        shadowOf(main).getWebChromeClient().onCreateWindow(main, false, true, windowRequest(main));
        assertEquals(1, main.getChildCount());
        // With a child window open, back is expected to close that child and neither go back nor
        // finish the screen.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(0, main.getChildCount());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void menuTogglesTheMenuAndBackGoesBackThenHomeThenExitsOnASecondPress() {
        WebViewActivity screen = open(launch(INTRO, "N"));
        WebView main = webView(screen);
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        // The menu key is expected to toggle the page's menu through a javascript: call.
        assertEquals("javascript:toggleGnb()", loaded(screen));
        shadowOf(main).pushEntryToHistory(DEAL);
        shadowOf(main).pushEntryToHistory(HOME + "/item?id=1");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // With history present, back is expected to go back one entry, to DEAL.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(DEAL, main.getUrl());
        // The next back is expected to load HOME rather than continue through history.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(HOME, loaded(screen));

        // On HOME the first back only shows the exit toast. After 3 seconds the press has expired,
        // so the next back starts over, and only a second press right after it finishes.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(app.getString(R.string.back_btn_exit), ShadowToast.getTextOfLatestToast());
        idleFor(3);
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(screen.isFinishing());
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void pageDialogsAnswerThePage() {
        WebViewActivity screen = open(launch(INTRO, "N"));
        WebView main = webView(screen);
        // JsResult's constructor takes a receiver for its outcome; an empty lambda is enough
        // because the shadow records confirm and cancel.
        JsResult alert = new JsResult(result -> { });
        assertTrue(shadowOf(main).getWebChromeClient().onJsAlert(main, INTRO, "Sold out", alert));
        assertEquals("Sold out", messageOf(shownDialog()));
        click(shownDialog(), AlertDialog.BUTTON_POSITIVE);
        // OK on the alert dialog is expected to confirm the result, and the negative button of the
        // confirm dialog to cancel it.
        assertTrue(alert.getResult());
        JsResult confirm = new JsResult(result -> { });
        assertTrue(shadowOf(main).getWebChromeClient().onJsConfirm(main, INTRO, "Delete?", confirm));
        assertEquals("Delete?", messageOf(shownDialog()));
        click(shownDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(shadowOf(confirm).wasCancelled());

        // Records the handler's calls in order, so one string shows that the first dialog
        // proceeded and the second cancelled.
        StringBuilder ssl = new StringBuilder();
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                ssl.append("proceed;");
            }

            @Override
            public void cancel() {
                ssl.append("cancel;");
            }
        };
        // A null SslError is passed; the warning dialog is expected anyway.
        shadowOf(main).getWebViewClient().onReceivedSslError(main, handler, null);
        assertEquals(app.getString(R.string.ssl_warning_title), titleOf(shownDialog()));
        click(shownDialog(), AlertDialog.BUTTON_POSITIVE);
        shadowOf(main).getWebViewClient().onReceivedSslError(main, handler, null);
        click(shownDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("proceed;cancel;", ssl.toString());
    }

    @Test
    public void loadErrorReloadsOnlineOrWarnsOfflineAndProgressShows() {
        WebViewActivity screen = open(launch(INTRO, "N"));
        WebView main = webView(screen);
        // With the default shadow network available, a load error is expected to reload the page.
        shadowOf(main).getWebViewClient().onReceivedError(main, -2, "host lookup", INTRO);
        assertEquals(1, shadowOf(main).getReloadInvocations());

        // With no active network, a load error is expected to show the network error toast and not
        // reload.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(main).getWebViewClient().onReceivedError(main, -2, "host lookup", INTRO);
        assertEquals(1, shadowOf(main).getReloadInvocations());
        assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());

        // Page progress is expected to be copied to the progress bar.
        shadowOf(main).getWebChromeClient().onProgressChanged(main, 40);
        assertEquals(40, ((ProgressBar) screen.findViewById(R.id.webProgressbar)).getProgress());
    }

    @Test
    public void downloadGoesToTheDownloadManagerOnceStorageIsGranted() {
        WebViewActivity screen = open(launch(INTRO, "N"));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(webView(screen)).getDownloadListener().onDownloadStart(HOME + "/files/guide.pdf", "agent",
                "attachment; filename=guide.pdf", "application/pdf", 100);
        // the denial is answered once, and nothing asks again
        shadowOf(Looper.getMainLooper()).runOneTask();
        // Granting storage after the denial and idling is expected to start no download, so the
        // first request is dropped rather than retried.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, downloads.getRequestCount());

        // With storage granted, a download is expected to reach the download manager at once. The
        // title comes from the Content-Disposition filename, and a save toast is shown.
        shadowOf(webView(screen)).getDownloadListener().onDownloadStart(HOME + "/files/guide.pdf", "agent",
                "attachment; filename=guide.pdf", "application/pdf", 100);
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0);
        assertEquals(Uri.parse(HOME + "/files/guide.pdf"), shadowOf(request).getUri());
        assertEquals("guide.pdf", shadowOf(request).getTitle().toString());
        assertEquals(app.getString(R.string.save_file), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resumeSendsAChangedNotificationSettingAndKeepsTheAdAgreement() {
        // A stored ad agreement of Y is set before the screen opens.
        PreferenceHelper.getInstance().putString(app, "Alarm.addvertisement.broadcast.agree.action", "Y");
        PreferenceHelper.getInstance().putBoolean(app, "Alarm.addvertisement.broadcast.agree", true);
        WebViewActivity screen = open(launch(INTRO, "Y"));
        assertEquals("Y", registered(screen).getPush_yn());
        // Turning notifications off and then pausing and resuming is expected to send push N to
        // the server. The test then waits for the screen's request to finish. The stored ad
        // agreement and the server's Y are expected to remain, with no dialog shown.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        controller.pause().resume();
        waitUntil(() -> "N".equals(server.pushInfo(PriviaApp.registrationToken).getPush_yn()));
        registered(screen);
        assertFalse(PreferenceHelper.getInstance().getBoolean(app, "Alarm.broadcast", true));
        assertEquals("Y", pref("Alarm.addvertisement.broadcast.agree.action"));
        assertTrue(PreferenceHelper.getInstance().getBoolean(app, "Alarm.addvertisement.broadcast.agree", false));
        assertEquals("Y", server.pushInfo(PriviaApp.registrationToken).getPush_recv_agree_yn());
        assertNull(shownDialog());
    }
}
