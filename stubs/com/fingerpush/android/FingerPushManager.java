// Stand-in: the FingerPush push SDK (a service that commands devices is not rebuilt here). It keeps this
// device's token, tags and identity in the app's preferences and answers on the main looper, as the SDK does.
package com.fingerpush.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FingerPushManager {

    static final String TOKEN = "token";
    private static final String TAGS = "tags";
    private static final String IDENTITY = "identity";

    private final Context context;

    private FingerPushManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static FingerPushManager getInstance(Context context) {
        return new FingerPushManager(context);
    }

    static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("fingerpush", Context.MODE_PRIVATE);
    }

    /** Registers this device; a device already registered gets error 504. */
    public void setDevice(NetworkUtility.ObjectListener listener) {
        if (!GCMConstants.getProjectToken(context).isEmpty()) {
            error(listener, "504", "already registered");
            return;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        preferences(context).edit().putString(TOKEN, token).apply();
        complete(listener, "200", "registered", state());
    }

    public void getDeviceInfo(NetworkUtility.ObjectListener listener) {
        complete(listener, "200", "device", state());
    }

    public void getAppReport(NetworkUtility.ObjectListener listener) {
        complete(listener, "200", "app", state());
    }

    /** Marks a push as read. */
    public void checkPush(String code, String mode, String label, NetworkUtility.ObjectListener listener) {
        try {
            complete(listener, "200", "checked", new JSONObject().put("code", code).put("mode", mode).put("label", label));
        } catch (JSONException e) {
            error(listener, "400", e.getMessage());
        }
    }

    public void setTag(String tag) {
        Set<String> tags = new HashSet<>(preferences(context).getStringSet(TAGS, new HashSet<String>()));
        tags.add(tag);
        preferences(context).edit().putStringSet(TAGS, tags).apply();
    }

    public void removeTag(String tag) {
        Set<String> tags = new HashSet<>(preferences(context).getStringSet(TAGS, new HashSet<String>()));
        tags.remove(tag);
        preferences(context).edit().putStringSet(TAGS, tags).apply();
    }

    public void setIdentity(String identity) {
        preferences(context).edit().putString(IDENTITY, identity).apply();
    }

    public void removeIdentity() {
        preferences(context).edit().remove(IDENTITY).apply();
    }

    private JSONObject state() {
        SharedPreferences preferences = preferences(context);
        try {
            return new JSONObject()
                    .put("token", preferences.getString(TOKEN, ""))
                    .put("identity", preferences.getString(IDENTITY, ""))
                    .put("tags", new JSONArray(preferences.getStringSet(TAGS, new HashSet<String>())));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static void complete(final NetworkUtility.ObjectListener listener, final String code, final String message, final JSONObject data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(code, message, data);
            }
        });
    }

    private static void error(final NetworkUtility.ObjectListener listener, final String code, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(code, message);
            }
        });
    }
}
