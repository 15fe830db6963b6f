/*
 * Tests the connectivity receiver's rule for reloading the main screen's WebView. A reload is
 * expected only after a page load began or failed while offline, and only when a connected
 * broadcast describes the currently active network. Each test first resets the receiver's static
 * state, opens WebViewActivity and takes its main WebView. The tests then drive the WebViewClient
 * callbacks and send broadcasts, setting the shadow ConnectivityManager's active network between
 * steps. broadcastConnectivity idles the main looper so the receiver has run before reload counts
 * are read.
 */
package com.evtemex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evtemex.activity.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

public class NetworkBroadcastReceiverTest extends AppTestSupport {

    private WebView main;

    @Before
    public void openMainScreen() {
        // These statics live on the receiver class and outlive each test, so they are reset to
        // disconnected, type 0 and airplane mode off before the screen opens.
        NetworkBroadcastReceiver.networkConnected = false;
        NetworkBroadcastReceiver.lastNetworkType = 0;
        NetworkBroadcastReceiver.airplaneModeOn = 0;
        Intent intent = new Intent().putExtra("INTRO_URL", "").putExtra("push_recv_agree_yn", "N");
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // The main WebView is the first child of lyWebViewBody.
        main = (WebView) ((ViewGroup) screen.findViewById(R.id.lyWebViewBody)).getChildAt(0);
    }

    /**
     * Builds a NetworkInfo whose detailed and coarse states agree, with subtype 0 and marked
     * available.
     */
    private static NetworkInfo network(int type, boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        // ShadowNetworkInfo leaves the type name, which the platform always sets, null.
        ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        return info;
    }

    private void setActiveNetwork(NetworkInfo info) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    private void broadcastConnectivity(NetworkInfo info) {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void reconnectingReloadsAPageThatFailedOfflineOnce() {
        setActiveNetwork(network(ConnectivityManager.TYPE_MOBILE, false));
        // A load fails while the active network is disconnected, which should leave the receiver
        // waiting to reload.
        shadowOf(main).getWebViewClient().onReceivedError(main, -2, "host lookup", "https://mw.tripshop.example");

        NetworkInfo mobile = network(ConnectivityManager.TYPE_MOBILE, true);
        setActiveNetwork(mobile);
        broadcastConnectivity(mobile);
        // The first connected broadcast is expected to reload once; repeating the same broadcast
        // must not reload again, so the pending reload is consumed.
        assertEquals(1, shadowOf(main).getReloadInvocations());
        broadcastConnectivity(mobile);
        assertEquals(1, shadowOf(main).getReloadInvocations());
    }

    @Test
    public void onlyABroadcastOfTheActiveNetworkAfterAnOfflineLoadReloads() {
        NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI, true);
        setActiveNetwork(wifi);
        // A connected broadcast with no earlier offline load is expected not to reload.
        broadcastConnectivity(wifi);
        assertEquals(0, shadowOf(main).getReloadInvocations());

        setActiveNetwork(null);
        // A page starts while there is no active network, which counts as an offline load.
        shadowOf(main).getWebViewClient().onPageStarted(main, "https://mw.tripshop.example", null);
        setActiveNetwork(wifi);
        // This broadcast describes mobile while the active network is wifi, so it is expected not
        // to reload; only the wifi broadcast that follows is.
        broadcastConnectivity(network(ConnectivityManager.TYPE_MOBILE, true));
        assertEquals(0, shadowOf(main).getReloadInvocations());
        broadcastConnectivity(wifi);
        assertEquals(1, shadowOf(main).getReloadInvocations());
    }

    @Test
    public void airplaneModeChangesAreRecorded() {
        // Robolectric keeps Settings.System apart from Settings.Global; the app reads the System key.
        Settings.System.putInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // The airplane-mode broadcast is expected to record the setting's value without reloading
        // the page.
        assertEquals(1, NetworkBroadcastReceiver.airplaneModeOn);
        assertEquals(0, shadowOf(main).getReloadInvocations());
    }
}
