package com.evtemex.common;

import com.evtemex.LogUtil;

/**
 * EvteMex's last step before the main screen opens; this version has nothing more to prepare.
 */
public class StartupHelper {

	public static void prepare() {
		LogUtil.log("StartupHelper", "prepare");
	}
}
