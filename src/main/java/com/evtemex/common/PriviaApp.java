/*
 * Keeps the app's process-wide state in static fields. init loads five of them from preferences
 * and saveState writes the same five back, under keys prefixed "PriviaApp.". init has to run
 * before saveState, getContext, setUserId and the push tag methods, because they use the context
 * or pushApi that it sets. The setters only change memory, so nothing is persisted until
 * saveState, and the theme index is never persisted.
 */
package com.evtemex.common;

import android.content.Context;

import com.evtemex.Defines;
import com.fingerpush.android.FingerPushManager;

/**
 * The app's global state. init keeps the context, the version name and the push service, and reads
 * back the state that saveState stored.
 */
public class PriviaApp {

	/** Theme image folders by theme index; index 0 is no theme. */
	public static final String[] themeNames = { "" };

	public static String registrationToken = "";
	public static String appVersion = "";
	public static FingerPushManager pushApi;

	private static Context context;
	private static String userId = "";
	private static boolean adAgreed = false;
	/**
	 * Defaults to true when nothing was saved, unlike the other flags.
	 */
	private static boolean pushEnabled = true;
	private static boolean deviceRegistered = false;
	private static int themeIndex = 0;

	public static void init(Context appContext) {
		// The application context is kept rather than the caller's, so the static field doesn't
		// hold an activity alive. It is set first because the next two lines use it.
		context = appContext.getApplicationContext();
		appVersion = Defines.getVersionName(context);
		pushApi = FingerPushManager.getInstance(context);

		PreferenceHelper preferences = PreferenceHelper.getInstance();
		registrationToken = preferences.getString(context, "PriviaApp.registrationToken", "");
		userId = preferences.getString(context, "PriviaApp.userId", "");
		adAgreed = preferences.getBoolean(context, "PriviaApp.adAgreed", false);
		pushEnabled = preferences.getBoolean(context, "PriviaApp.pushEnabled", true);
		deviceRegistered = preferences.getBoolean(context, "PriviaApp.deviceRegistered", false);
	}

	public static void saveState() {
		PreferenceHelper preferences = PreferenceHelper.getInstance();
		preferences.putString(context, "PriviaApp.registrationToken", registrationToken);
		preferences.putString(context, "PriviaApp.userId", userId);
		preferences.putBoolean(context, "PriviaApp.adAgreed", adAgreed);
		preferences.putBoolean(context, "PriviaApp.pushEnabled", pushEnabled);
		preferences.putBoolean(context, "PriviaApp.deviceRegistered", deviceRegistered);
	}

	public static Context getContext() {
		return context;
	}

	/** The member id, which is also the device's push identity. */
	public static void setUserId(String id) {
		userId = id;
		// Unlike the other setters, this changes the push identity at once, but userId reaches
		// preferences only through saveState.
		pushApi.setIdentity(id);
	}

	public static void setAdAgreed(boolean agreed) {
		adAgreed = agreed;
	}

	public static void setPushEnabled(boolean enabled) {
		pushEnabled = enabled;
	}

	public static void setDeviceRegistered(boolean registered) {
		deviceRegistered = registered;
	}

	public static void setCurrentTheme(int index) {
		themeIndex = index;
	}

	public static int getThemeIndex() {
		return themeIndex;
	}

	public static void addPushTag(String tag) {
		pushApi.setTag(tag);
	}

	public static void removePushTag(String tag) {
		pushApi.removeTag(tag);
	}

	public static void removePushIdentity() {
		pushApi.removeIdentity();
	}
}
