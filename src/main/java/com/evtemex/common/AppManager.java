package com.evtemex.common;

import android.content.Context;

import c.a.b.o;
import c.f.a.b.d;

import com.android.volley.toolbox.Volley;

/**
 * Holds the app's one request queue and its image loader.
 */
public class AppManager {

	private static o requestQueue;

	public static void init(Context context) {
		requestQueue = new o(Volley.newRequestQueue(context.getApplicationContext()));
	}

	public static o getRequestQueue() {
		return requestQueue;
	}

	/** The image loader that EvteMexApplication.initImageLoader configures. */
	public static d getImageLoader() {
		return d.e();
	}
}
