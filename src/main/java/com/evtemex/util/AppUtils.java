/*
 * Static helpers for strings, package info, opening links, the market page and notification
 * settings, notification state, the signing-certificate hash, and list or int values stored as
 * strings through PreferenceHelper. Each method stands alone, keeps no state and is called with
 * the Context it needs.
 */
package com.evtemex.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import com.evtemex.common.PreferenceHelper;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.json.JSONArray;

public class AppUtils {

	private static final String TAG = "AppUtils";

	public static boolean isEmpty(String text) {
		// Only null and "" count as empty; a blank " " does not.
		return text == null || text.isEmpty();
	}

	public static boolean isEmptyString(String text) {
		return isEmpty(text);
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/** Opens the market page; without one, this app's own. */
	public static void openMarket(Context context, String marketUrl) {
		openLink(context, isEmpty(marketUrl) ? "market://details?id=" + context.getPackageName() : marketUrl);
	}

	/** Opens the URL in the app that handles it. */
	public static void openLink(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK; without
		// it, Android refuses the start.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// When no app can handle the URL, the failure is only logged, so callers get no
			// signal.
			Log.e(TAG, "no app opens " + url);
		}
	}

	public static void openBrowser(Context context, String url) {
		openLink(context, url);
	}

	public static void openExternalLink(Context context, String url) {
		openLink(context, url);
	}

	/** The app's notification settings. */
	public static void openAppSettings(Activity activity) {
		openSettings(null, activity);
	}

	/** The notification settings of the app, or of one of its channels. */
	public static void openSettings(String channelId, Activity activity) {
		Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
		intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
		// A channel id switches the action to the channel page and adds the channel extra. The
		// package extra stays because both pages need it.
		if (channelId != null) {
			intent.setAction(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
			intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId);
		}
		activity.startActivity(intent);
	}

	/** Whether the app's notifications, and the channel's when it exists, are on. */
	public static boolean isNotificationEnabled(Context context, String channelId) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// If notifications are off for the whole app, that wins over any channel setting.
		if (!manager.areNotificationsEnabled()) {
			return false;
		}
		NotificationChannel channel = channelId == null ? null : manager.getNotificationChannel(channelId);
		// A null id, or a channel that doesn't exist, counts as enabled; only an existing channel
		// at IMPORTANCE_NONE counts as off.
		return channel == null || channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
	}

	/** SHA-256 of the app's signing certificates as the package manager reports them, in Base64. */
	@SuppressWarnings("deprecation")
	public static String getAppHash(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			if (info.signatures != null) {
				for (Signature signature : info.signatures) {
					// All certificates feed one digest in the order reported, so two signers give
					// a single hash, and no signatures at all give the hash of empty input.
					digest.update(signature.toByteArray());
				}
			}
			return Base64.encodeToString(digest.digest(), Base64.NO_WRAP);
		} catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
			return "";
		}
	}

	/** Size in bytes of the installed package file. */
	public static long getAppSize(Context context, String packageName) throws PackageManager.NameNotFoundException {
		// Throws NameNotFoundException for an unknown package; File.length gives 0 if the file is
		// missing.
		return new File(context.getPackageManager().getApplicationInfo(packageName, 0).sourceDir).length();
	}

	public static void saveString(Context context, String key, String value) {
		PreferenceHelper.getInstance().putString(context, key, value);
	}

	/** The int saved as a string under the key, 0 when none. */
	public static int getSavedInt(Context context, String key) {
		String value = PreferenceHelper.getInstance().getString(context, key, "");
		// The value is stored as a string, so "12" gives 12. A missing or empty value gives 0, and
		// a non-numeric one makes parseInt throw NumberFormatException.
		return isEmpty(value) ? 0 : Integer.parseInt(value);
	}

	/** Saves the list in its order. */
	public static void saveStringList(Context context, String key, List<String> list) {
		// For example, ["a", "b"] is saved as the text ["a","b"].
		saveString(context, key, new JSONArray(list).toString());
	}

	public static Dialog createProgressDialog(Activity activity) {
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setIndeterminate(true);
		// The dialog is not cancelable, so the back key can't close it and the caller must dismiss
		// it.
		dialog.setCancelable(false);
		return dialog;
	}
}
