/*
 * Thin static wrappers over android.util.Log. Every method logs at debug level except info, which
 * logs at info level, and print always uses the tag "LogUtil".
 */
package com.evtemex;

import android.util.Log;

public class LogUtil {

	public static void log(String tag, String message) {
		Log.d(tag, message);
	}

	public static void logRequest(String tag, String message) {
		Log.d(tag, message);
	}

	public static void debug(String tag, String message) {
		Log.d(tag, message);
	}

	public static void info(String tag, String message) {
		Log.i(tag, message);
	}

	public static void d(String tag, String message) {
		Log.d(tag, message);
	}

	public static void print(String message) {
		Log.d("LogUtil", message);
	}
}
