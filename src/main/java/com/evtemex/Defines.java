/*
 * Central place for the app's server URLs, push paths and shared static settings, plus helpers
 * that read package info for the version name, version code and debuggable flag. The version name
 * and code are cached in static fields after the first successful lookup, so later calls skip the
 * package manager. getVersionName uses the caller's Context, while getVersionCode and isDebugBuild
 * go through PriviaApp.getContext(), so that context must be available before they are called.
 */
package com.evtemex;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;

import com.evtemex.common.PriviaApp;

import org.json.JSONObject;

public class Defines {

	/**
	 * -1 means not yet read; getVersionCode fills it on its first successful lookup.
	 */
	private static int cachedVersionCode = -1;
	/**
	 * Stays null until a lookup succeeds, so a failed lookup is retried on the next call.
	 */
	private static String cachedVersionName = null;

	/**
	 * #baseURL
	 * 
	 */

	public static String baseUrl = "http://mw.tripshop.example";

	/**
	 * the signed-in member's id, sent as member_id
	 * 
	 */
	public static String memberId = "";

	public static String counselMainUrl = "http://mw.tripshop.example/customer/main/counselMain";

	/**
	 * push URL paths
	 * 
	 */
	public static String pushRegisterPath = "/push/register";
	public static String pushUpdatePath = "/push/updateMemberPushInfo";
	public static String pushYnPath = "/push/getPushYn.json";

	public static String imagesBaseUrl = "http://tmstatic.tripshop.example/images/front/mtravel/main/";
	public static JSONObject jsonConfig = null;

	/**
	 * get version name
	 */
	public static final String getVersionName(Context context) {
		if (cachedVersionName == null) {
			try {
				PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				cachedVersionName = packageInfo.versionName;
			} catch (NameNotFoundException e) {
				// Falls back to "1.0.0" without caching it.
				return "1.0.0";
			}
		}
		return cachedVersionName;
	}

	/**
	 * get version code
	 */
	public static final int getVersionCode() {
		// 20100 is returned when the lookup throws any exception.
		int result = 20100;
		try {
			if (cachedVersionCode == -1) {
				PackageInfo packageInfo = PriviaApp.getContext().getPackageManager().getPackageInfo(PriviaApp.getContext().getPackageName(), 0);
				cachedVersionCode = packageInfo.versionCode;
			}
			result = cachedVersionCode;
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * get OS version
	 */
	public static final String getOsVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	/**
	 * get debug or not
	 */
	public static final boolean isDebugBuild() {
		boolean ret = false;
		try {
			// Not cached: each call queries the package manager, and a failed lookup yields false.
			PackageInfo packageInfo = PriviaApp.getContext().getPackageManager().getPackageInfo(PriviaApp.getContext().getPackageName(), 0);
			if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
				ret = true;
			}
		} catch (NameNotFoundException e) {
		}
		return ret;
	}

	/**
	 * URL for the app version check.
	 */
	public static String getAppCheckUrl() {
		return "http://mw.tripshop.example/app/common/appcheck";
	}

	/**
	 * URL of appcheck.json
	 */
	public static String getAppCheckJsonUrl() {
			return "https://mw.tripshop.example/UPLOAD/mobile/appcheck.json";
	}

	public static String getHttpsBaseUrl()
	{
			// Same host as baseUrl over HTTPS; PopupActivity offers it as its first choice.
			return "https://mw.tripshop.example";
	}
	
}
