/*
 * Exposes methods to JavaScript running in a WebView, letting page scripts load URLs, open the
 * external browser or child web views, manage push tags and identity, launch intents and register
 * the user for push. Most JavaScript-facing methods hand their work to the Handler given to the
 * constructor, so the real calls run on that Handler's thread rather than the thread that
 * delivered the JavaScript call. Registration flows from startRegistration through registerUser,
 * which waits for the push library's callback, stores the user id and token, then calls
 * registerDevice to POST device details through the shared Volley queue. The registering field
 * keeps at most one device registration in flight.
 */
package com.evtemex;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.fingerpush.android.FingerPushManager;
import com.fingerpush.android.GCMConstants;
import com.fingerpush.android.NetworkUtility;
import com.evtemex.activity.PreferenceActivity;
import com.evtemex.activity.WebViewActivity;
import com.evtemex.common.AppManager;
import com.evtemex.common.PreferenceHelper;
import com.evtemex.common.PriviaApp;
import com.evtemex.util.AppUtils;
import com.evtemex.net.ApiRequest;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 자바스크립트에서 접근 가능한 함수가 포함되어있는 Interface
 * - webView와 handler는 생성자 통해서 할당받음
 *
 */
public class EvteMexWebBridge {

    private static String TAG = "EvteMexWebBridge";
    private WebView webView;
    private Context context;
    private RequestQueue requestQueue;
    private Handler handler;
    /**
     * Set while a device registration request is outstanding and cleared by both the success and
     * error listeners, so a later call can register again.
     */
    private boolean registering;


    /**
     * Returns without sending if a request is already pending or no push token is known yet, so a
     * call made before the token exists does nothing and is not retried here. deviceYn and adMsgYn
     * are sent as given, and the callers shown pass "Y" or "N".
     */
    private void registerDevice(String deviceYn, String adMsgYn) {
        if (registering) {
            return;
        }
        if (AppUtils.isEmpty(PriviaApp.registrationToken)) {
            return;
        }
        // Set before the request is built, so a second call arriving before the response is
        // dropped.
        registering = true;
        HashMap<String, String> params = new HashMap<>();
        params.put("reg_key", PriviaApp.registrationToken); // registration id(서버에 등록되어야 push를 수신 할 수 있음.)
        params.put("member_id", Defines.memberId);  // member id
        params.put("device_version", Defines.getOsVersion());
        params.put("app_version", Defines.getVersionName(PriviaApp.getContext()));
        params.put("push_yn", deviceYn); // push 알림 설정 여부.
        params.put("push_recv_agree_yn", adMsgYn); // 광고성 정보 수신 동의 여부.
        // device_type is fixed to "A" and deleted to "N" on every registration.
        params.put("device_type", "A");
        params.put("deleted", "N");
        String url = Defines.baseUrl + Defines.pushRegisterPath;
        ApiRequest request = new ApiRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                registering = false; // release
                LogUtil.debug(TAG, "onResponse: " + response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                registering = false; // release
                LogUtil.debug(TAG, "onErrorResponse: " + error.getMessage());
            }
        });
        // The request is only queued here; registering stays true until one of the listeners runs.
        requestQueue.add(request);
    }

    private boolean isHttpUrl(String url) {
        if (url.startsWith("http://")) return true;
        if (url.startsWith("https://")) return true;
        return false;
    }

    private boolean getBooleanPreference(String key, boolean defaultValue) {
        return PreferenceHelper.getInstance().getBoolean(context, key, defaultValue);
    }

    /**
     * Asks the push library to register the device. On completion it saves userId under
     * "Preference.Login.User.Id", updates PriviaApp's user id and token, then registers with the
     * server using the current notification and advertising consent.
     */
    private void registerUser(final String userId) {
        FingerPushManager.getInstance(context).setDevice(new NetworkUtility.ObjectListener() {
            @Override
            public void onComplete(String code, String message, JSONObject data) {
                PreferenceHelper.getInstance().putString(context, "Preference.Login.User.Id", userId);
                PriviaApp.setUserId(userId);
                PriviaApp.registrationToken = GCMConstants.getProjectToken(context);
                boolean isAgreeNoticeAlarm = AppUtils.isNotificationEnabled(context, "evtemex");
                // The consent comes from a stored boolean that defaults to false, so a user who
                // never chose is sent "N".
                String isAgreeAdvertisementAlarm = getBooleanPreference("Alarm.addvertisement.broadcast.agree", false)? "Y" : "N";
                registerDevice(isAgreeNoticeAlarm ? "Y" : "N", isAgreeAdvertisementAlarm);
            }

            @Override
            public void onError(String code, String message) {
                // Only error code "504" runs the same steps as onComplete, and any other code
                // leaves stored state untouched. The two bodies mirror each other, so a change to
                // one should be made to both.
                if (code.equals("504")) {
                    PreferenceHelper.getInstance().putString(context, "Preference.Login.User.Id", userId);
                    PriviaApp.setUserId(userId);
                    PriviaApp.registrationToken = GCMConstants.getProjectToken(context);
                    boolean isAgreeNoticeAlarm = AppUtils.isNotificationEnabled(context, "evtemex");
                    String isAgreeAdvertisementAlarm = getBooleanPreference("Alarm.addvertisement.broadcast.agree", false)? "Y" : "N";
                    registerDevice(isAgreeNoticeAlarm ? "Y" : "N", isAgreeAdvertisementAlarm);
                }
            }
        });
    }



    /**
     * Keeps the WebView and the Handler used to marshal calls onto their thread. The request queue
     * is fetched once from AppManager and reused for each device registration.
     */
    EvteMexWebBridge(WebView webView, Context context, Handler handler) {
        this.webView = webView;
        this.context = context;
        this.requestQueue = AppManager.getRequestQueue();
        this.handler = handler;
    }

    /**
     * Runs directly on the calling thread, like getVersionInfo. A NameNotFoundException for the
     * app's own package is rethrown unchecked rather than returning a default.
     */
    @JavascriptInterface
    public int getVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Coult not get package name: " + e);
        }
    }

    @JavascriptInterface
    public String getVersionInfo() {
        return Defines.jsonConfig.toString();
    }

    @JavascriptInterface
    public void loadUrl(final String url) {
        // WebView methods must be called on the WebView's UI thread, while JavaScript interface
        // calls arrive on another thread, hence the post.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Only the empty string is filtered; any other value, including a non-http scheme,
                // goes to loadUrl.
                if (!url.equals("")) {
                    try {
                        webView.loadUrl(url);
                    }catch (Exception e){
                        Log.e(TAG, "전달한 URL이 유효하지 않습니다. 전달된 URL: " + url);
                    }
                }
            }
        });
    }

    @JavascriptInterface
    public void openBrowser(final String url) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                LogUtil.debug(TAG, "URL : " + url);
                // An empty url is ignored silently, while a non-empty url that is not http(s)
                // shows a short Toast instead of opening anything.
                if (!AppUtils.isEmpty(url)) {
                        if (isHttpUrl(url)) {
                            AppUtils.openBrowser(context, url);
                        }else {
                            Toast.makeText(context, "이동할 URL주소가 유효한 웹주소 형식이 아닙니다.", Toast.LENGTH_SHORT).show();
                        }
                }
            }
        });
    }

    @JavascriptInterface
    public void openWindow(final String url) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // instance is a static reference to a WebViewActivity. If none is set the call
                    // does nothing, and exceptions from openChildWebView are only logged.
                    if (WebViewActivity.instance != null)
                        WebViewActivity.instance.openChildWebView(url);
                }catch (Exception e){
                    Log.e(TAG, "error : cat't run WebViewActivity");
                }
            }
        });
    }

    @JavascriptInterface
    public void openXWindow(final String actionData) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (WebViewActivity.instance != null) {
                        // actionData is passed unchanged; how it is interpreted is up to
                        // showChildWebView.
                        WebViewActivity.instance.showChildWebView(actionData);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "run: " + e.getMessage());
                }
            }
        });
    }

    @JavascriptInterface
    public void removePushIdentity() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                LogUtil.debug(TAG, "removePushIdentity");
                PriviaApp.removePushIdentity();
            }
        });
    }

    @JavascriptInterface
    public void removePushTag(final String type) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                LogUtil.debug(TAG, String.format("removePushTag[%s]", type));
                PriviaApp.removePushTag(type);
            }
        });
    }

    /**
     * type picks a branch by prefix. "Preference..." opens PreferenceActivity with data as the
     * user id, "login..." sends data as the id for the current token and returns without starting
     * an activity, and anything else parses data as an intent URI. Matching is case-sensitive, and
     * "loginFoo" also hits the login branch.
     */
    @JavascriptInterface
    public void setAction(final String type, final String data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = null;
                if (type.startsWith("Preference")) {
                    // NEW_TASK is needed because the activity is started from the application
                    // context, not from an Activity.
                    intent = new Intent(PriviaApp.getContext(), PreferenceActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("userid", data);
                } else if (type.startsWith("login")) {
                    // An empty id skips the request, but the branch still returns without
                    // launching anything.
                    if (!data.isEmpty()) {
                        // The post runs off the UI thread, where a network call throws.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    HttpClient httpClient = new DefaultHttpClient();
                                    HttpPost httpPost = new HttpPost(Defines.baseUrl + Defines.pushUpdatePath);

                                    try {
                                        httpPost.setHeader("Connection", "keep-alive");
                                        httpPost.setHeader("Accept-Encoding", "gzip, deflate");
                                        httpPost.setHeader("content-type", "application/x-www-form-urlencoded");
                                        httpPost.setHeader("user-agent", "sample-app/" + PriviaApp.appVersion);

                                        //add 3 property
                                        List<NameValuePair> params = new ArrayList<>(3);
                                        // Form body: regid carries the current push token, which
                                        // may still be unset; type is always "id"; id is the login
                                        // value from the page.
                                        params.add(new BasicNameValuePair("regid", PriviaApp.registrationToken));
                                        params.add(new BasicNameValuePair("type", "id"));
                                        params.add(new BasicNameValuePair("id", data));

                                        httpPost.setEntity(new UrlEncodedFormEntity(params));
                                        HttpResponse response = httpClient.execute(httpPost);
                                        HttpEntity entity = response.getEntity();
                                        // The body is read and discarded, consuming the entity
                                        // before the connection manager shuts down.
                                        EntityUtils.toString(entity);
                                    } catch (ClientProtocolException e) {
                                    } catch (IOException e) {
                                    } finally {
                                        // Runs in finally so connections are released whether the
                                        // request succeeds or fails; the outer catch only prints
                                        // the stack trace.
                                        httpClient.getConnectionManager().shutdown();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                    return;
                } else {
                    try {
                        // With flags 0 the string is read as a URI, and a "#Intent;...;end" suffix
                        // supplies the intent's fields and extras. Otherwise the result is an
                        // ACTION_VIEW intent for that URI.
                        intent = Intent.parseUri(data, 0);
                        // These steps narrow what the parsed intent can reach. BROWSABLE requires
                        // the target activity to declare that category, and clearing component and
                        // selector leaves resolution to the action, data and categories.
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        // Strips the four URI-permission grant flags, so the launched activity
                        // gets no read or write grants carried in the string.
                        intent.setFlags(intent.getFlags()
                                & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                        // A malformed URI ends the call with nothing launched.
                        return;
                    }
                }

                // intent is non-null here because each branch that reaches this point assigns it.
                // When no activity resolves the intent, only a stack trace is printed.
                try {
                    PriviaApp.getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public void setPushTag(final String type) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                LogUtil.debug(TAG, String.format("setPushTag[%s]", type));
                PriviaApp.addPushTag(type);
            }
        });
    }

    @JavascriptInterface
    public void startRegistration(final String userId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                LogUtil.debug(TAG, String.format("startRegistration[%s]", userId));
                // Stored globally first because registerDevice reads Defines.memberId for
                // member_id rather than taking the id as an argument.
                Defines.memberId = userId;
                registerUser(Defines.memberId);
            }
        });
    }
}
