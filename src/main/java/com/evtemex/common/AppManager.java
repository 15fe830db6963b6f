package com.evtemex.common;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Holds the app's one request queue and its image loader.
 */
public class AppManager {

	private static RequestQueue requestQueue;

	public static void init(Context context) {
		requestQueue = Volley.newRequestQueue(context.getApplicationContext());
	}

	public static RequestQueue getRequestQueue() {
		return requestQueue;
	}

	/** The image loader that EvteMexApplication.initImageLoader configures. */
	public static ImageLoader getImageLoader() {
		return ImageLoader.getInstance();
	}
}
