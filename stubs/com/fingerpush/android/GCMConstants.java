// Stand-in: the FingerPush push SDK's token reader (a service that commands devices is not rebuilt here).
package com.fingerpush.android;

import android.content.Context;

public class GCMConstants {

    /** This device's token, "" before registration. */
    public static String getProjectToken(Context context) {
        return FingerPushManager.preferences(context).getString(FingerPushManager.TOKEN, "");
    }
}
