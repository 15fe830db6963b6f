package com.evtemex.activity;

import android.app.Activity;

public class ExitActivity {

	/** Closes every screen of the app. */
	public static void finishAll(Activity activity) {
		activity.finishAffinity();
	}
}
