/*
 * Reads and writes typed values in one private preferences file named "evtemex". It does this
 * through a single eagerly created instance that keeps no state of its own, so every call takes
 * the Context it needs to open the file.
 */
package com.evtemex.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preferences file.
 */
public class PreferenceHelper {

	private static final PreferenceHelper instance = new PreferenceHelper();

	public static PreferenceHelper getInstance() {
		return instance;
	}

	private SharedPreferences preferences(Context context) {
		return context.getSharedPreferences("evtemex", Context.MODE_PRIVATE);
	}

	public String getString(Context context, String key, String defaultValue) {
		return preferences(context).getString(key, defaultValue);
	}

	public void putString(Context context, String key, String value) {
		// apply() updates the in-memory copy at once and writes to disk in the background, so a
		// following get sees the value even before the write lands.
		preferences(context).edit().putString(key, value).apply();
	}

	public int getInt(Context context, String key, int defaultValue) {
		return preferences(context).getInt(key, defaultValue);
	}

	public void putInt(Context context, String key, int value) {
		preferences(context).edit().putInt(key, value).apply();
	}

	public boolean getBoolean(Context context, String key, boolean defaultValue) {
		return preferences(context).getBoolean(key, defaultValue);
	}

	public void putBoolean(Context context, String key, boolean value) {
		preferences(context).edit().putBoolean(key, value).apply();
	}
}
