/*
 * Records an event only as a debug log line, e.g. "login:true".
 */
package com.evtemex.common;

import com.evtemex.LogUtil;

public class EventTracker {

	public static void sendEvent(String event, boolean value) {
		LogUtil.log("EventTracker", event + ":" + value);
	}
}
