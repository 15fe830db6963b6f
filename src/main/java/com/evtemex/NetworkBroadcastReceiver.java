/*
 * Listens for airplane-mode and connectivity broadcasts and keeps its state in static fields that
 * persist across broadcasts. Airplane-mode broadcasts copy the current system setting into
 * airplaneModeOn. Connectivity broadcasts inspect the active network, and when it matches the
 * network the broadcast reports, they record its type and ask the open WebViewActivity, if any, to
 * reload. networkConnected is cleared after each reload, so it is false at the start of every
 * connectivity broadcast.
 */
package com.evtemex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.evtemex.activity.WebViewActivity;

public class NetworkBroadcastReceiver extends BroadcastReceiver {

	static boolean networkConnected = false;
	/**
	 * 0 for no network, ConnectivityManager.TYPE_WIFI for wifi, 2 for mobile.
	 */
	static int lastNetworkType = 0;

	static int airplaneModeOn = 0;

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();

		// Extras carried by CONNECTIVITY_ACTION broadcasts.
		boolean isFailover = intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false);
		NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

		if (action.equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
			try {
				// Defaults to 0 when the setting is absent; errors are printed and ignored.
				int nowAirplaneModeOn = Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
				if (airplaneModeOn != nowAirplaneModeOn) {
					airplaneModeOn = nowAirplaneModeOn;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// null means no network is active, which records type 0.
			NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
			int networkType = 0;
			if (activeNetwork == null) {
				networkConnected = false;
				lastNetworkType = networkType;
			} else {
				
				// The type is chosen by a case-insensitive name match; other types leave
				// networkType at 0.
				if (activeNetwork.getTypeName().equalsIgnoreCase("wifi")) {
					WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
					int wifiState = wifiManager.getWifiState();
					if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
						String currentSSID = wifiManager.getConnectionInfo().getSSID();
					}
					int linkSpeed = wifiManager.getConnectionInfo().getLinkSpeed();
					if (linkSpeed < 10)
						networkConnected = false;
					else
						networkConnected = false;
					networkType = ConnectivityManager.TYPE_WIFI;
				} else if (activeNetwork.getTypeName().equalsIgnoreCase("mobile")) {
					// mobile network type
					networkType = 2;
				}

				// Reload only when the active network has the same type name as the one in the
				// broadcast; for example, a wifi broadcast while mobile is active leaves
				// networkConnected false, so nothing reloads.
				if (activeNetwork.getTypeName().equals(networkInfo.getTypeName())) {
					if (isFailover || lastNetworkType != networkType) {
					} else {
					}
					networkConnected = true;
				}
			}

			if (networkConnected) {
				try {
					lastNetworkType = networkType;
					// instance is static and is null when no web view activity is open.
					if(WebViewActivity.instance != null){
						WebViewActivity.instance.reloadWebView();
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				// Cleared so the next broadcast starts from false.
				networkConnected = false;
			}
		}
	}
}
