// Stand-in: the FingerPush push SDK's listener type (a service that commands devices is not rebuilt here).
package com.fingerpush.android;

import org.json.JSONObject;

public class NetworkUtility {

    public interface ObjectListener {
        void onComplete(String code, String message, JSONObject data);

        void onError(String code, String message);
    }
}
