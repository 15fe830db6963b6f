/*
 * Cancels every notification this app has posted, using PriviaApp's context, so PriviaApp.init
 * must have run first.
 */
package com.evtemex.common;

import android.app.NotificationManager;
import android.content.Context;

public class PushHelper {

	/** Clears the app's pending push notifications. */
	public static void clearPending() {
		NotificationManager manager = (NotificationManager) PriviaApp.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancelAll();
	}
}
