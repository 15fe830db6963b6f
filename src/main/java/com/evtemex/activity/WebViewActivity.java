/*
 * Hosts the app's screen in one main WebView and connects the page to native features. onCreate
 * reads the intro URL, and handleIntent collects push and scheme landing URLs, builds the layout
 * and calls initWebView. initWebView configures the WebView and waits for the link lookup, which
 * then calls handleLaunchUrl to load the first page. CustomWebViewClient keeps http and https
 * pages inside the WebView and turns sms, tel, mailto, evtemex commands and intent URLs into
 * Android intents, with store fallbacks when a payment app is missing. Pop-up windows become child
 * WebViews nested inside the main one, and the back key works through the child before the main
 * history. Push and ad consent are saved in preferences and posted to the server through a shared
 * Volley queue that one in-flight flag keeps to a single request.
 */
package com.evtemex.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Browser;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import c.c.a.b.i.d;
import c.c.a.b.i.e;
import c.c.a.b.i.h;
import c.c.b.e.a_2;
import c.c.b.e.b_2;

import com.fingerpush.android.FingerPushManager;
import com.fingerpush.android.GCMConstants;
import com.fingerpush.android.NetworkUtility;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.evtemex.Defines;
import com.evtemex.LogUtil;
import com.evtemex.R;
import com.evtemex.activity.base.BaseActivity;
import com.evtemex.common.PreferenceHelper;
import com.evtemex.common.PriviaApp;
import com.evtemex.common.PushHelper;
import com.evtemex.common.AppManager;
import com.evtemex.net.ApiRequest;
import com.evtemex.util.AppUtils;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;

import lombok.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Several fields are static, so they belong to the class rather than to one activity instance: the
 * main WebView, the loading and error flags and the chosen card key. onDestroy clears instance and
 * nulls mainWebView from a runnable posted to the UI thread.
 */
public class WebViewActivity extends BaseActivity {

    private LinearLayout titleBar;
    private TextView titleText;

    private WebView subWebView;
    private EditText inputField;

    /**
     * Holds the last dialog built by showNoticeDialog so that onDestroy can dismiss it. Each new
     * call replaces the reference, and the earlier dialog is not dismissed first.
     */
    AlertDialog settingsDialog;
    private AlertDialog installDialog;
    private AlertDialog pushDialog;

    /**
     * Read together with the page path in onPageFinished, and reset to false after every finished
     * page whether or not a theme script ran.
     */
    private static boolean themeApplyPending = false;
    /**
     * Created in handleIntent and used by every method that loads a page. Child WebViews are added
     * into it as child views. onDestroy destroys it and nulls it inside a runnable posted with
     * runOnUiThread.
     */
    private static WebView mainWebView;
    private CookieSyncManager cookieSyncManager;
    private Toast toast;
    /**
     * Set in initWebView and cleared in onDestroy. getInstance returns it, so a caller gets null
     * before setup has finished or after the activity is destroyed.
     */
    public static WebViewActivity instance;
    /**
     * handleLaunchUrl loads this as the first page. onCreate fills it from the INTRO_URL extra, or
     * from the HTTPS base URL when that extra is empty. When the intent has no extras at all, it
     * stays empty. onStop overwrites it with the page currently shown.
     */
    private String introUrl = "";
    /**
     * Set by onPageStarted and onReceivedError when their check returns false. reloadWebView
     * reloads only while this is set, and it clears the flag.
     */
    private static boolean networkErrorPending = false;
    private RequestQueue requestQueue;
    /**
     * Filled by handleIntent from the landing query parameter of an http or https VIEW link.
     * handleLaunchUrl loads it one second after the intro page, unless an unread push takes
     * priority.
     */
    private String mSchemaLandingUrl = "";
    /**
     * Landing URL of the push that opened the app. handleLaunchUrl loads it after the delay while
     * the push is still unread, and onNewIntent replaces it when a new push arrives.
     */
    private String mPushLandingUrl = "";
    /**
     * Only the first page load shows the loading overlay and the progress bar. onPageFinished
     * clears this flag once a progress bar exists.
     */
    private boolean mFirstLoad = true;

    /**
     * True from onPageStarted until onPageFinished. While it is set, onKeyDown ignores the menu
     * key so that the toggle script is not run on a half-loaded page.
     */
    private static boolean mPageLoading = false;
    /**
     * Card key last set by handleUrl when a card payment app could not be opened. Case 3 of
     * onCreateDialog builds its install dialog from this value.
     */
    private static String cardCompany = "";
    private View mLoading;
    private ProgressBar progressBar;

    /**
     * Keeps push-agreement requests to one at a time. sendPushAgreement and updateAdAgreement
     * return early while it is set. The response listener and the error listener of each request
     * clear it.
     */
    private boolean mRequestInFlight = false;
    /**
     * Records which ad answer updateAdAgreement sent, so that the success listener knows which
     * notice to show. The value is 1 for Y, -1 for an empty answer and 0 for any other value. -1
     * means no notice is shown and the ad flag in PriviaApp is left unchanged.
     */
    private int mRecvAgreeType = 0;

    /**
     * When false, onKeyDown puts a fixed marker in place of the text it compares the current URL
     * against, before it decides whether to go back in history.
     */
    private static boolean useBackKeyFilter = true;
    /**
     * Its delayed message clears mExitPending 2000 ms after the first back press on the home page.
     * A second press must come within that window to exit.
     */
    private BackKeyHandler backKeyHandler;
    private Uri mDynamicUri = null;

    /**
     * Any message, whatever its what value, clears the activity's pending-exit flag. onKeyDown
     * sends message 0 with a delay of 2000 ms. The handler keeps a reference to the activity so
     * that it can reach that field.
     */
    private static class BackKeyHandler extends android.os.Handler {
        WebViewActivity act;

        public BackKeyHandler(WebViewActivity act) {
            this.act = act;
        }

        @Override
        public void handleMessage(Message msg) {
            act.mExitPending = false;
        }
    }

    /**
     * Builds the dialog without showing it. A title that AppUtils.isEmptyString treats as empty
     * falls back to the app name, and an empty message leaves the message unset. From API 11 the
     * light device-default theme is applied; older platforms get the plain builder.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private AlertDialog createAlertDialog(String title, String message)
    {
        AlertDialog.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        } else
        {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle(AppUtils.isEmptyString(title) == true ? getString(R.string.app_name)
                : title);
        if (AppUtils.isEmptyString(message) == false)
        {
            builder.setMessage(message);
        }
        return builder.create();
    }

    /**
     * Puts the parts of a parsed mailto link into an ACTION_SEND intent. The message/rfc822 type
     * offers only apps that accept email. The recipient goes in as a one-element array, while CC
     * is passed as a single string.
     */
    private Intent buildEmailIntent(Context context, String to, String subject, String body, String cc)
    {
        Intent email = new Intent(Intent.ACTION_SEND);
        email.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
        email.putExtra(Intent.EXTRA_TEXT, body);
        email.putExtra(Intent.EXTRA_SUBJECT, subject);
        email.putExtra(Intent.EXTRA_CC, cc);
        email.setType("message/rfc822");
        return email;
    }

    /**
     * The dialog must be shown first, because an AlertDialog has no title or message views for
     * findViewById until show builds its content. The title is looked up through the platform's
     * internal alertTitle id and skipped when that lookup finds nothing. The message view is
     * centred without a null check, so callers pass a non-empty message.
     */
    private void showCenteredDialog(AlertDialog dialog)
    {
        dialog.show();

        int titleId = getResources().getIdentifier("alertTitle", "id", "android");
        TextView title = (TextView) dialog.findViewById(titleId);
        if (title != null)
        {
            title.setGravity(Gravity.CENTER);
        }

        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        message.setGravity(Gravity.CENTER);
    }

    /**
     * Used by onNewIntent for intents that are neither a push nor a VIEW link. A result listener
     * and a failure listener are attached to the object returned for the intent. On a result, the
     * listener takes the Uri from the value's a(), or the intent's own data URI when the value is
     * null, and loads it through loadUrlAfterClosingSub. On failure, the listener clears
     * mDynamicUri and only logs.
     */
    private void handleDynamicLink(Intent intent)
    {
        h<b_2> findDynamic =  a_2.a().a(intent);

        findDynamic.a(this, new e<b_2>() {

            @Override
            public void a(b_2 pendingDynamicLinkData) {
                // Get deep link from result (may be null if no link is found)
                if (pendingDynamicLinkData != null) {
                    mDynamicUri = pendingDynamicLinkData.a();
                } else {
                    mDynamicUri = intent.getData();
                }
                // When neither source gives a URI, the current page stays as it is.
                if (mDynamicUri == null)
                    return;
                loadUrlAfterClosingSub(mDynamicUri.toString());
            }
        });


        findDynamic.a(this, new d() {

            @Override
            public void a(@NonNull Exception e) {
                mDynamicUri = null;
                Log.w("WebViewActivity", "getDynamicLinkInfoFromOnnewIntent:onFailure", e);
            }
        });
    }

    /**
     * The flag selects the text and the buttons. Flag 1 offers a button to the app's system
     * settings. Flags 2 and 3 show the announce text (the server's TODAY_DATE) above the agreed or
     * declined message. Flag 4 asks for ad consent. Any other flag leaves both the title and the
     * message empty.
     */
    private void showNoticeDialog(final String announce, final int flag)
    {
        final Resources res = getResources();
        String title = "";
        String message = "";
        switch (flag) {
            case 1:
                title = res.getString(R.string.dialog_settings_alert_title1);
                message = String.format("%s", res.getString(R.string.dialog_settings_alert_message1));
                break;
            case 2:
                title = res.getString(R.string.dialog_settings_alert_title2);
                message = String.format("%s\n\n%s\n\n%s", announce, res.getString(R.string.dialog_settings_alert_message2), res.getString(R.string.dialog_settings_alert_message_share));
                break;
            case 3:
                title = res.getString(R.string.dialog_settings_alert_title2);
                message = String.format("%s\n\n%s\n\n%s", announce, res.getString(R.string.dialog_settings_alert_message3), res.getString(R.string.dialog_settings_alert_message_share));
                break;
            case 4:
                title = res.getString(R.string.dialog_settings_alert_title1);
                message = String.format("%s", res.getString(R.string.dialog_settings_alert_message4));
                break;
        }

        // Stored in the field so that onDestroy can dismiss it. All four flags reach
        // showCenteredDialog below with a non-empty message.
        settingsDialog = this.createAlertDialog(title, message);

        if (flag == 1)
        {
            // 환경설정 화면 이동
            settingsDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.dialog_common_setting), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    AppUtils.openAppSettings(WebViewActivity.this);
                }
            });
        }else if(flag == 4){

            settingsDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.dialog_common_like), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    // Accepting sends push Y and ad Y. After a successful reply,
                    // createAgreementListener shows notice 2 with the server date.
                    updateAdAgreement("Y", "Y");
                }
            });

            settingsDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.dialog_common_later), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Declining still sends push Y, with ad N. A successful reply leads to notice
                    // 3.
                    updateAdAgreement("Y", "N");

                }
            });
        }
        else
        {
            settingsDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.dialog_common_confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Only after the decline notice (flag 3): if AppUtils reports notifications
                    // disabled for "evtemex", this dialog closes and notice 1 opens so that the
                    // user can reach settings. Other flags just close the dialog.
                    if (flag == 3)
                    {
                        if(!AppUtils.isNotificationEnabled(getApplicationContext(), "evtemex"))
                        {
                            dialogInterface.dismiss();
                            showNoticeDialog("", 1);
                        }
                    }
                }
            });
        }
        showCenteredDialog(settingsDialog);

    }

    /**
     * Asks for external-storage read and write through TedPermission. When both are granted,
     * startDownload is called again with the same five arguments; it checks again and this time
     * enqueues. A denial ends the download silently.
     */
    private void requestStoragePermission(final String url, final String userAgent, final String contentDisposition, final String mimetype, final long contentLength){

        PermissionListener permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                startDownload(url, userAgent, contentDisposition, mimetype, contentLength);
            }

            @Override
            public void onPermissionDenied(ArrayList<String> arrayList) {
                // Denied: no download, and the permission is not asked again.
            }
        };

        TedPermission.with(this)
                .setPermissionListener(permissionlistener)
                .f("")
                .e("")
                .c("")
                .b("")
                .d("")
                .setPermissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .b();

    }

    /**
     * Reads a boolean through PreferenceHelper with the application context. It is used for the
     * ad-agreement flag sent with push registrations.
     */
    private boolean getPreferenceFlag(String key, boolean defaultValue)
    {
        return PreferenceHelper.getInstance().getBoolean(this.getApplicationContext(),  key, defaultValue);
    }

    /**
     * Builds, but does not show, the dialog for a push intent. For push=true the message extra is
     * used; otherwise a fixed default text is used. dialog_push_default_message follows after a
     * blank line. With a non-empty landing extra the type is 2: Confirm loads that page and a
     * Cancel button is added. With no landing extra the type is 1 and only Confirm appears. Every
     * button marks Push.Read.Message, so handleLaunchUrl skips this push on a later launch.
     */
    @SuppressLint("NewApi")
    private AlertDialog buildPushDialog(Intent intent)
    {
        String landing = intent.getStringExtra("landing");
        String message = (intent.getBooleanExtra("push", false) == true ? intent.getStringExtra("message")
                : "푸시메시지가 전달 되었습니다.");
        message = message + "\n\n" + getString(R.string.dialog_push_default_message);

        int type = (AppUtils.isEmptyString(landing) == true ? 1 : 2);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(message);
            builder.setPositiveButton(getString(R.string.dialog_common_confirm), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    if (type == 2)
                    {
                        loadUrlAfterClosingSub(landing);
                    }
                    PreferenceHelper.getInstance().putBoolean(WebViewActivity.this, "Push.Read.Message", true);
                }
            });

        if (type == 2)
        {
            builder.setNegativeButton(getString(R.string.dialog_common_cancel), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    PreferenceHelper.getInstance().putBoolean(WebViewActivity.this, "Push.Read.Message", true);
                }
            });
        }

        AlertDialog dialog = builder.create();

        return dialog;
    }

    /**
     * Has no effect until handleIntent has bound titleBar from the layout.
     */
    private void setTitleBarVisibility(int visibility)
    {
        if (titleBar != null)
        {
            titleBar.setVisibility(visibility);
        }
    }

    /**
     * Registers the device's push token with the server. It posts the token, member id, OS and app
     * versions, the push flag and the ad flag to the register path. It does nothing while another
     * request is in flight or while PriviaApp has no registration token. Unlike updateAdAgreement
     * it shows no notice: its listeners log and clear the in-flight flag.
     */
    private void sendPushAgreement(String pushAgree, String recvAgree)
    {
        if (mRequestInFlight == true)
            return;

        if (AppUtils.isEmptyString(PriviaApp.registrationToken) == false)
        {
            mRequestInFlight = true;

            HashMap<String, String>request = new HashMap<String, String>();
            request.put("reg_key", PriviaApp.registrationToken);
            request.put("member_id", Defines.memberId);
            request.put("device_version", Defines.getOsVersion());
            request.put("app_version", Defines.getVersionName(PriviaApp.getContext()));
            request.put("push_yn", pushAgree);
            request.put("push_recv_agree_yn", recvAgree);
            // Sent with fixed values on every registration, whatever the caller passes.
            request.put("device_type", "A");
            request.put("deleted", "N");
            String url = Defines.baseUrl + Defines.pushRegisterPath;

            ApiRequest regRequest = new ApiRequest(Request.Method.POST, url, request, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    mRequestInFlight = false;
                    LogUtil.debug("WebViewActivity", "onResponse: "+response.toString());
                    try {
                        if(response.has("PUSH_RECV_AGREE_YN")) {
                            response.getString("PUSH_RECV_AGREE_YN");
                        }
                    } catch (Exception e) {
                        LogUtil.info("WebViewActivity", "onResponse: "+response.toString());
                    }
                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    mRequestInFlight = false;
                    LogUtil.debug("WebViewActivity", "PUSH_URL onErrorResponse: "+error.getMessage());
                }

            });


            requestQueue.add(regRequest);

        }

    }

    /**
     * On platforms below M the runtime check is skipped, because those permissions are granted at
     * install. When the permission check passes, or on those older platforms, the file name is
     * guessed from the URL, Content-Disposition and MIME type. The same name is used for the title
     * and for the file in the public Downloads folder. The notification stays visible while the
     * download runs and after it completes. Without the permissions, requestStoragePermission asks
     * for them and calls back here once they are granted.
     */
    private void startDownload(final String url, final String userAgent, final String contentDisposition, final String mimetype, final long contentLength){
        if ((ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setDescription("Download file...");
            request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimetype));
            request.allowScanningByMediaScanner();

            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimetype));
            DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            manager.enqueue(request);

            Toast.makeText(getApplicationContext(), R.string.save_file, Toast.LENGTH_SHORT).show();
        }
        else{

            requestStoragePermission(url, userAgent, contentDisposition, mimetype, contentLength);
        }
    }

    /**
     * Removes one child WebView from the main WebView, or all children when webView is null, and
     * then forgets subWebView. When the main WebView has no children, subWebView keeps its value.
     * The title bar is hidden whichever path is taken.
     */
    private void closeSubWebView(WebView webView)
    {
        LogUtil.debug("WebViewActivity", "closeSubWebView");
        if (mainWebView != null && mainWebView.getChildCount() > 0)
        {
            if (webView != null)
            {
                mainWebView.removeView(webView);
            } else
            {
                mainWebView.removeAllViews();
            }
            subWebView = null;
        }
        setTitleBarVisibility(View.GONE);
    }

    /**
     * Saves the choice in preferences before sending anything, so the local state changes even
     * when the request is skipped because one is in flight or no token exists. An empty recvAgree
     * means that only the push flag changed, as onResume sends it. In that case the ad preferences
     * stay, push_recv_agree_yn is left out of the request and no notice follows.
     */
    private void updateAdAgreement(String push_yn, String recvAgree){

        PreferenceHelper.getInstance().putBoolean(WebViewActivity.this, "Alarm.broadcast", "Y".equals(push_yn));
        if(!("".equals(recvAgree))) {
            PreferenceHelper.getInstance().putString(this.getApplicationContext(), "Alarm.addvertisement.broadcast.agree.action", recvAgree);
            PreferenceHelper.getInstance().putBoolean(WebViewActivity.this, "Alarm.addvertisement.broadcast.agree", "Y".equals(recvAgree));
        }

        if (mRequestInFlight == true)
            return;

        if (AppUtils.isEmptyString(PriviaApp.registrationToken) == false)
        {
            mRequestInFlight = true;

            HashMap<String, String> request = new HashMap<String, String>();
            request.put("reg_key", PriviaApp.registrationToken);
            request.put("member_id", Defines.memberId);
            request.put("push_yn", push_yn);
            if(!("".equals(recvAgree))) {
                request.put("push_recv_agree_yn", recvAgree);
            }

            if("Y".equals(recvAgree)) {
                mRecvAgreeType = 1;
            }else if("".equals(recvAgree)){
                // no ad agreement in this update: the saved one stays, and no notice shows
                mRecvAgreeType = -1;
            }else{
                mRecvAgreeType = 0;
            }

            // PriviaApp's ad flag is updated when Y or N is sent, before the server replies, and
            // is not restored when the request fails.
            if(mRecvAgreeType >= 0) {
                PriviaApp.setAdAgreed("Y".equals(recvAgree));
            }

            String url = Defines.baseUrl + Defines.pushUpdatePath;

            ApiRequest updateRequest = new ApiRequest(Request.Method.POST, url, request, createAgreementListener(), createErrorListener());

            requestQueue.add(updateRequest);

        }
    }


    /**
     * Creates a WebView that fills its parent, nests it inside the given WebView as a child view
     * and applies the same settings and clients. A pop-up opened from a child is therefore nested
     * one level deeper. subWebView points at the newest child until closeSubWebView clears it;
     * earlier children stay in the view tree.
     */
    private WebView addSubWebView(WebView webView)
    {
        subWebView = new WebView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        subWebView.setLayoutParams(params);
        webView.addView(subWebView);
        this.configureWebView(subWebView);
        return subWebView;
    }

    /**
     * Error listener for updateAdAgreement. It clears the in-flight flag so that a later change
     * can be sent, and shows request_error through showToast, which posts to the UI thread.
     */
    private Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("WebViewActivity","onErrorResponse arg : error : "+error);
                mRequestInFlight = false;
                showToast(getString(R.string.request_error));
            }
        };
    }

    /**
     * Opens the store listing of the card app for the given key through a market: details URI.
     * When no activity can handle that URI, a toast names the card app and says its link is
     * invalid. The key comes from handleUrl after the card app itself could not be opened.
     */
    private void launchCardApp(final String cardCompany){
        Hashtable<String, String> marketUrlTable = new Hashtable<String, String>();
        final Hashtable<String, String> cardNameTable = new Hashtable<String, String>();
        cardNameTable.put("HYUNDAE", "현대 앱카드");
        cardNameTable.put("SAMSUNG", "삼성 앱카드");
        cardNameTable.put("LOTTE", "롯데 앱카드");
        cardNameTable.put("SHINHAN", "신한 앱카드");
        cardNameTable.put("KB", "국민 앱카드");
        cardNameTable.put("HANASK", "하나SK 통합안심클릭");
        marketUrlTable.put("HYUNDAE", "market://details?id=com.hyundaicard.appcard");
        marketUrlTable.put("SAMSUNG", "market://details?id=kr.co.samsungcard.mpocket");
        marketUrlTable.put("LOTTE", "market://details?id=com.lotte.lottesmartpay");
        marketUrlTable.put("SHINHAN", "market://details?id=com.shcard.smartpay");
        marketUrlTable.put("KB", "market://details?id=com.kbcard.cxh.appcard");
        marketUrlTable.put("HANASK", "market://details?id=com.ilk.visa3d");

        final Uri uri = Uri.parse(marketUrlTable.get(cardCompany));
        Intent myIntent = new Intent(Intent.ACTION_VIEW, uri);

        LogUtil.debug("<INIPAYMOBILE>", "Call : " + uri.toString());
        try
        {
            this.startActivity(myIntent);
        } catch (ActivityNotFoundException e)
        {
            Toast.makeText(this, cardNameTable.get(cardCompany) + "설치 url이 올바르지 않습니다", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses the same two tables as launchCardApp but asks first. Install opens the store listing,
     * with the same toast if nothing can open it. Cancel only shows a toast that the payment was
     * cancelled. It is built for case 3 of onCreateDialog from the cardCompany field.
     */
    @SuppressLint("NewApi")
    private AlertDialog buildCardInstallDialog(final String cardCompany){

        final Hashtable<String, String> cardNameTable = new Hashtable<String, String>();
        final Hashtable<String, String> marketUrlTable = new Hashtable<String, String>();
        cardNameTable.put("HYUNDAE", "현대 앱카드");
        cardNameTable.put("SAMSUNG", "삼성 앱카드");
        cardNameTable.put("LOTTE", "롯데 앱카드");
        cardNameTable.put("SHINHAN", "신한 앱카드");
        cardNameTable.put("KB", "국민 앱카드");
        cardNameTable.put("HANASK", "하나SK 통합안심클릭");
        marketUrlTable.put("HYUNDAE", "market://details?id=com.hyundaicard.appcard");
        marketUrlTable.put("SAMSUNG", "market://details?id=kr.co.samsungcard.mpocket");
        marketUrlTable.put("LOTTE", "market://details?id=com.lotte.lottesmartpay");
        marketUrlTable.put("SHINHAN", "market://details?id=com.shcard.smartpay");
        marketUrlTable.put("KB", "market://details?id=com.kbcard.cxh.appcard");
        marketUrlTable.put("HANASK", "market://details?id=com.ilk.visa3d");

        AlertDialog alert = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("알림")
                .setMessage(cardNameTable.get(cardCompany) + " 어플리케이션이 설치되어 있지 않습니다. "
                        + "\n설치를 눌러 진행 해 주십시요.\n취소를 누르면 결제가 취소 됩니다.")
                .setPositiveButton("설치",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                final Uri uri = Uri.parse(marketUrlTable.get(cardCompany));
                                Intent myIntent = new Intent(Intent.ACTION_VIEW, uri);

                                LogUtil.debug("<INIPAYMOBILE>", "Call : " + uri.toString());
                                try
                                {
                                    startActivity(myIntent);
                                } catch (ActivityNotFoundException e)
                                {
                                    Toast.makeText(WebViewActivity.this, cardNameTable.get(cardCompany) + "설치 url이 올바르지 않습니다", Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        Toast.makeText(WebViewActivity.this, "(-1)결제를 취소 하셨습니다.", Toast.LENGTH_SHORT).show();

                    }
                }).create();
        return alert;
    }

    /**
     * Handles the reply to updateAdAgreement. RESULT must equal success, ignoring case. A type of
     * 1 stores the current notification state and ad flag true, then shows notice 2 with
     * TODAY_DATE. A type of 0 does the same with false and notice 3. A type of -1 shows nothing.
     * On any success the agreement-check flag is set. A missing RESULT or TODAY_DATE throws
     * JSONException and skips all of this, but the in-flight flag is still cleared afterwards.
     */
    private Response.Listener<JSONObject> createAgreementListener() {
        return new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject arg) {

                LogUtil.debug("WebViewActivity", "onResponse arg : response : "+arg);

                try {

                    String result = arg.getString("RESULT");
                    String today_date = arg.getString("TODAY_DATE");

                    if ("success".equalsIgnoreCase(result)) {

                        LogUtil.debug("WebViewActivity", "request success!!!!");
                        if(mRecvAgreeType == 1) {
                            PreferenceHelper.getInstance().putBoolean(WebViewActivity.this, "Alarm.broadcast", AppUtils.isNotificationEnabled(WebViewActivity.this.getApplicationContext(), "evtemex"));
                            PreferenceHelper.getInstance().putBoolean(WebViewActivity.this, "Alarm.addvertisement.broadcast.agree", true);
                            showNoticeDialog(today_date, 2);
                        }else if(mRecvAgreeType == 0){
                            PreferenceHelper.getInstance().putBoolean(WebViewActivity.this, "Alarm.broadcast", AppUtils.isNotificationEnabled(WebViewActivity.this.getApplication(), null));
                            PreferenceHelper.getInstance().putBoolean(WebViewActivity.this, "Alarm.addvertisement.broadcast.agree", false);
                            showNoticeDialog(today_date, 3);
                        }

                        PreferenceHelper.getInstance().putBoolean(WebViewActivity.this, "Privia.advertisement.agrement.check", true);

                    }

                }catch (JSONException e) {
                    e.printStackTrace();
                }
                mRequestInFlight = false;
            }
        };
    }

    /**
     * Applied to the main WebView and to every child, so all of them share these settings and the
     * two custom clients. It turns on JavaScript, DOM storage, scripts opening windows, the wide
     * viewport, overview mode and pinch zoom with the on-screen controls hidden. Text zoom is
     * fixed at 100 percent, so the system font size does not change the page layout.
     */
    @SuppressLint("NewApi")
    private void configureWebView(WebView wv)
    {

        WebSettings settings = wv.getSettings();

        this.setClients(wv);

        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // 웹페이지 load 시마다 OverView mode설정을 해줌
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            settings.setSafeBrowsingEnabled(false);
        }

        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        settings.setDomStorageEnabled(true);

        settings.setAppCacheEnabled(true);
        // The app cache limit is 1024 * 1024 * 10 = 10,485,760 bytes, which is 10 MiB. It is kept
        // in the app's own cache directory, built from the package name.
        settings.setAppCacheMaxSize(1024 * 1024 * 10);
        String appCachePath = "/data/data/" + this.getApplicationContext().getPackageName() + "/cache";
        settings.setAppCachePath(appCachePath);

        // Hardware layers are used above KitKat, from API 20 on; KitKat and older get software
        // layers.
        if( Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
            wv.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        else
            wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // These three calls are made only up to API 26 (O); on later platforms they are skipped.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
            settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            settings.setEnableSmoothTransition(true);
        }

        settings.setDisplayZoomControls(false); // setBuiltInZoomControls 적용 시 Zoom Control 숨기기
        settings.setTextZoom(100);

        // 디버그 빌드에서만 webview 원격 디버깅 가능하게 함
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) WebView.setWebContentsDebuggingEnabled(Defines.isDebugBuild());

        // From Lollipop on, mixed HTTP content follows compatibility mode, and third-party cookies
        // must be allowed for each WebView, as this call does.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setAcceptThirdPartyCookies(wv, true);
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            settings.setSaveFormData(false);
        }

        // Adds a marker with PriviaApp.appVersion to the default user agent. Each WebView reads
        // its own default string here, so the marker appears once per WebView.
        settings.setUserAgentString(new StringBuffer(settings.getUserAgentString())
                .append(";PRIVIA_TRAVEL_ANDROID_APP_Ver"+PriviaApp.appVersion).toString());

        // Set listener for providing file download
        wv.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

                startDownload(url, userAgent, contentDisposition, mimetype, contentLength);
            }

        });
    }

    private boolean isHttpUrl(String cameFrom)
    {
        if (cameFrom.startsWith("http://"))
        {
            return true;
        } else if (cameFrom.startsWith("https://"))
        {
            return true;
        }
        return false;
    }

    /**
     * Does nothing when the main WebView is gone or the URL is empty. Otherwise it closes the
     * current child first, so the new page shows in the main WebView and is not hidden under a
     * child.
     */
    private void loadUrlAfterClosingSub(String landingUrl)
    {
        if (mainWebView != null && AppUtils.isEmptyString(landingUrl) == false)
        {
            closeSubWebView(subWebView);
            mainWebView.loadUrl(landingUrl);
        }
    }

    /**
     * Sets Defines.memberId at once, then registers the device again through the push manager's
     * setDevice. On success, or on error code "504", it saves the id to preferences and PriviaApp,
     * refreshes the token and sends the push agreement. Any other error leaves Defines.memberId as
     * the only change.
     */
    private void registerMember(final String memberId){
        Defines.memberId = memberId;

        final NetworkUtility.ObjectListener listener = new NetworkUtility.ObjectListener() {
            @Override
            public void onComplete(String code, String message, JSONObject data) {
                PreferenceHelper.getInstance().putString(getApplicationContext(), "Preference.Login.User.Id", memberId);
                PriviaApp.setUserId(memberId);
                PriviaApp.registrationToken = GCMConstants.getProjectToken(WebViewActivity.this.getApplicationContext());

                String set_push = AppUtils.isNotificationEnabled(WebViewActivity.this.getApplicationContext(), "evtemex") ? "Y" : "N";
                String recvAgree = getPreferenceFlag("Alarm.addvertisement.broadcast.agree", false)?"Y":"N";

                sendPushAgreement(set_push, recvAgree);

            }

            public void onError(String code, String message)
            {
                // Error code "504" takes exactly the same path as success.
                if(code.equals("504")){
                    PreferenceHelper.getInstance().putString(getApplicationContext(), "Preference.Login.User.Id", memberId);
                    PriviaApp.setUserId(memberId);
                    PriviaApp.registrationToken =  GCMConstants.getProjectToken(WebViewActivity.this.getApplicationContext());

                    String set_push = AppUtils.isNotificationEnabled(WebViewActivity.this.getApplicationContext(), "evtemex")?"Y":"N";
                    String recvAgree = getPreferenceFlag("Alarm.addvertisement.broadcast.agree", false)?"Y":"N";

                    sendPushAgreement(set_push, recvAgree);

                }
            };
        };

        FingerPushManager.getInstance(getApplicationContext()).setDevice(listener);
    }

    private void handleLaunchUrl()
    {
        final Intent intent = getIntent();
        final boolean completedMessage = PreferenceHelper.getInstance().getBoolean(this, "Push.Read.Message", false);

        if(mDynamicUri != null && AppUtils.isEmptyString(mDynamicUri.toString()) == false && mDynamicUri.toString().contains("evtemex://action") == false)
        {
            mainWebView.loadUrl(mDynamicUri.toString());
        }
        else
        {

            mainWebView.loadUrl(introUrl);


            if(intent.getBooleanExtra("push", false) == true && !completedMessage )
            {
                pushDialog = buildPushDialog(intent);
                pushDialog.show();
            }

            // The landing page is requested 1000 ms after the intro page, so the intro load has
            // already begun and the landing page replaces it in the same WebView.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    Log.d("WebViewActivity",String.format("mPushLandingUrl:[%s], mSchemaLandingUrl:[%s]",mPushLandingUrl,mSchemaLandingUrl));

                    if(intent.getBooleanExtra("push", false) == true && !completedMessage )
                    {
                        mainWebView.loadUrl(mPushLandingUrl);
                        // The push is marked read once its landing page is requested, so a later
                        // launch with the same intent loads only the intro page.
                        PreferenceHelper.getInstance().putBoolean(WebViewActivity.this, "Push.Read.Message", true);
                    }
                    else if(!AppUtils.isEmptyString(mSchemaLandingUrl))
                    {
                        mainWebView.loadUrl(mSchemaLandingUrl);
                    }

                }
            }, 1000);
        }



    }

    /**
     * Reuses a single Toast, so quick messages replace one another instead of queueing. Posting to
     * the UI thread lets it be called from any thread.
     */
    private void showToast(final String text){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (toast == null)
                {
                    toast = Toast.makeText(WebViewActivity.this, text, Toast.LENGTH_SHORT);
                }
                toast.setText(text);
                toast.show();
            }
        });
    }
    /**
     * Starts the first page load. Called from initWebView, it looks up the link for the launch
     * intent and calls handleLaunchUrl from both the result listener and the failure listener, so
     * no page loads until one of them runs. A null result falls back to the intent's data URI.
     */
    private void handleDynamicLinkOnCreate(){

        h<b_2> findDynamic =  a_2.a().a(getIntent());

        findDynamic.a(this, new e<b_2>() {

            @Override
            public void a(b_2 pendingDynamicLinkData) {
                // Get deep link from result (may be null if no link is found)
                if (pendingDynamicLinkData != null) {
                    mDynamicUri = pendingDynamicLinkData.a();
                } else {

                    mDynamicUri = getIntent().getData();
                }

                handleLaunchUrl();

            }
        });


        findDynamic.a(this, new d() {

            @Override
            public void a(@NonNull Exception e) {
                mDynamicUri = null;
                handleLaunchUrl();
                Log.w("WebViewActivity", "getDynamicLink:onFailure", e);
            }
        });
    }

    /**
     * Returns null before initWebView runs or after onDestroy. openChildWebView and
     * showChildWebView use it as the context for their toast.
     */
    public static WebViewActivity getInstance()
    {
        return instance;
    }

    /**
     * Does nothing while inputField is null.
     */
    private void hideKeyboard()
    {
        InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (inputField != null)
            mgr.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
    }

    /**
     * Runs all of onCreate's setup after the intro URL. It records the scheme and push landing
     * URLs, passes push ids to pushApi, offers ad consent for non-push launches, then builds the
     * layout, creates the main WebView and calls initWebView and registerPushDevice in that order.
     * requestFeature must come before setContentView, because the window throws once its content
     * has been set.
     */
    private void handleIntent(){
        Intent intent = getIntent();
        if (intent != null)
        {
            if (Intent.ACTION_VIEW.equals(intent.getAction())) // 이 경우는 schema
            {
                Uri target = intent.getData();

                if(target != null) {

                    String schemaLandingUrl = target.getQueryParameter("landing");
                    // Only an http or https landing value is kept; any other scheme leaves
                    // mSchemaLandingUrl empty.
                    if(!AppUtils.isEmptyString(schemaLandingUrl) && isHttpUrl(schemaLandingUrl)) {
                        mSchemaLandingUrl = schemaLandingUrl;
                    }

                    Log.d("WebViewActivity","landingUrl : "+ schemaLandingUrl);
                }
            }

            if (intent.getBooleanExtra("push", false) == true)
            {
                // Opening from a push clears PushHelper's pending state. When both push_id and
                // push_mode are present, the ids go to pushApi.checkPush, whose listeners only
                // log.
                PushHelper.clearPending();
                String pushLandingUrl = intent.getStringExtra("landing");
                if(!AppUtils.isEmptyString(pushLandingUrl)) {
                    mPushLandingUrl = pushLandingUrl;
                }
                String push_code = intent.getStringExtra("push_id");
                String push_mode = intent.getStringExtra("push_mode");
                String push_label_code = intent.getStringExtra("push_label_code");
                if (AppUtils.isEmptyString(push_code) == false && AppUtils.isEmptyString(push_mode) == false)
                {
                    LogUtil.debug("WebViewActivity", String.format("onCreate push_code:%s, push_mode:%s, push_label_code:%s", push_code, push_mode, push_label_code));

                    PriviaApp.pushApi.checkPush(push_code, push_mode, push_label_code, new NetworkUtility.ObjectListener(){

                        @Override
                        public void onComplete(String code, String message, JSONObject data)
                        {
                            LogUtil.debug("WebViewActivity", "onComplete : code : "+code+", message : "+message);
                        }

                        @Override
                        public void onError(String code, String message)
                        {
                            LogUtil.debug("WebViewActivity", "onError : code : "+code+", message : "+message);
                        }
                    });

                }
            }


            else
            {
                // A non-push launch without push_recv_agree_yn shows the ad-consent notice (flag
                // 4) even before the layout is set. An intent that carries the extra skips it.
                String recvAgreeYn = intent.getStringExtra("push_recv_agree_yn");

                LogUtil.debug("WebViewActivity", "onCreate: recv_agree_yn:"+recvAgreeYn );

                if(AppUtils.isEmptyString(recvAgreeYn)){

                    showAdSelectDialog();
                }
            }
        }

        this.getWindow().requestFeature(Window.FEATURE_PROGRESS);

        setContentView(R.layout.activity_web_view);



        titleBar = (LinearLayout) findViewById(R.id.lytitleBody);
        ImageButton btnTitleClose = (ImageButton) findViewById(R.id.buttonR);
        btnTitleClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                closeSubWebView(subWebView);
            }
        });

        titleText = (TextView) findViewById(R.id.textTitle);


        titleText.setText("");

        this.setTitleBarVisibility(View.GONE);

        progressBar = (ProgressBar) findViewById(R.id.webProgressbar);
        mLoading = findViewById(R.id.ic_loading);



        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.lyWebViewBody);
        // The main WebView is created in code and added to the body layout with weight 1, so it
        // takes up the space that is left.
        mainWebView = new WebView(this);
        linearLayout.addView(mainWebView);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.weight = 1.0f;

        mainWebView.setLayoutParams(params);

        // Must come after mainWebView exists, because it configures it and starts the lookup that
        // loads the first page.
        initWebView();

        backKeyHandler = new BackKeyHandler(this);

        LinearLayout lyLink = (LinearLayout) findViewById(R.id.lyLinkBody);
        Defines.isDebugBuild();
        lyLink.setVisibility(View.GONE);
        if(Defines.isDebugBuild())
            Log.d("WebViewActivity",String.format("onCreate pushId : [%s]", GCMConstants.getProjectToken(WebViewActivity.this)));
        // Runs after initWebView has set requestQueue, which the success path needs when it calls
        // sendPushAgreement.
        registerPushDevice();
    }

    /**
     * The order matters. The request queue and instance are set before anything can send a
     * request. cookieSyncManager is created before clearCookies, which does nothing while it is
     * null. Session cookies are cleared before the first page, and the WebView is configured
     * before the link lookup that leads to handleLaunchUrl.
     */
    private void initWebView(){


        requestQueue = AppManager.getRequestQueue();

        instance = this;

        cookieSyncManager = CookieSyncManager.createInstance(PriviaApp.getContext());
        clearCookies();

        this.configureWebView(mainWebView);

        this.handleDynamicLinkOnCreate();

}



    /**
     * Used when an ispmobile link finds no app; it loads the install page into the main WebView.
     */
    private void loadCardInstallPage(){
        mainWebView.loadUrl("http://mobile.vpay.co.kr/jsp/MISP/andown.jsp");
    }

    /**
     * Removes session cookies only; persistent cookies stay. Before Lollipop it calls
     * removeSessionCookie and syncs through CookieSyncManager. From Lollipop the removal is
     * asynchronous, its result is only logged, and flush writes the cookie store to disk. Nothing
     * happens until initWebView has created cookieSyncManager.
     */
    private void clearCookies()
    {
        if (cookieSyncManager != null)
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            {
                if (cookieSyncManager == null) {
                    cookieSyncManager = CookieSyncManager.createInstance(this);
                }
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);

                cookieManager.removeSessionCookie();
                cookieSyncManager.sync();
            }
            else
            {
                CookieManager.getInstance().removeSessionCookies(new ValueCallback<Boolean>()
                {
                    @Override
                    public void onReceiveValue(Boolean value)
                    {
                        LogUtil.debug("WebViewActivity", "onReceiveValue(" + value + ")");
                    }
                });

                CookieManager.getInstance().flush();
            }
        }
    }

    /**
     * Registers the device with pushApi. On success it refreshes the token, sends the current
     * notification state and saved ad flag through sendPushAgreement, and marks the device as
     * registered in PriviaApp. A failure reported to onError is only logged. If setDevice itself
     * throws, the token is still refreshed but no agreement is sent.
     */
    private void registerPushDevice(){
        try
        {
            // 푸시서비스 디바이스 등록하기 (onComplete: 단말 등록 성공, onError: 단말 등록 실패)
            PriviaApp.pushApi.setDevice(new NetworkUtility.ObjectListener()
            {
                @Override
                public void onComplete(String code, String message, JSONObject object)
                {

                    try
                    {
                        LogUtil.debug("WebViewActivity", String.format("setDevice onComplete: code[%s]\n,message[%s]", code, message));

                        PriviaApp.registrationToken = GCMConstants.getProjectToken(WebViewActivity.this);
                        String set_push = AppUtils.isNotificationEnabled(WebViewActivity.this.getApplicationContext(), "evtemex") ? "Y" : "N";
                        String recvAgree = getPreferenceFlag("Alarm.addvertisement.broadcast.agree", false)?"Y":"N";

                        sendPushAgreement(set_push, recvAgree);
                        PriviaApp.setDeviceRegistered(true);

                        LogUtil.debug("WebViewActivity", "onComplete: token2:"+GCMConstants.getProjectToken(WebViewActivity.this));
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String code, String message)
                {
                    Log.e("WebViewActivity", String.format("setDevice onError: code[%s]\n,message[%s]", code, message));
                    LogUtil.debug("WebViewActivity", "onError: token:" + PreferenceHelper.getInstance().getString(WebViewActivity.this, "TOKEN", ""));

                    LogUtil.debug("WebViewActivity", "onError: token2:" + GCMConstants.getProjectToken(WebViewActivity.this));

                }
            });
        }
        catch(Exception e)
        {
            Log.e("WebViewActivity", String.format("startRegistGCM: %s", e.getMessage()));
            PriviaApp.registrationToken = GCMConstants.getProjectToken(this);
            getPreferenceFlag("Alarm.addvertisement.broadcast.agree", false);
        }
    }

    /**
     * configureWebView calls this for every WebView it sets up, so the main WebView and all
     * children share the same client behaviour.
     */
    protected void setClients(WebView webView)
    {
        webView.setWebViewClient(new CustomWebViewClient());
        webView.setWebChromeClient(new CustomWebChromeClient());
    }

    /**
     * Opens the URL in a new child WebView and leaves the title bar hidden. An empty URL shows an
     * invalid-URL toast, but the child is still added.
     */
    public void openChildWebView(final String url)
    {
        WebView webView = addSubWebView(mainWebView);

        webView.loadUrl(url);
        if (!"".equals(url))
        {
            webView.loadUrl(url);
        } else
        {
            Toast.makeText(WebViewActivity.getInstance(), "잘못된 URL형식입니다. 관리자에게 문의 바랍니다.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the ad-consent notice; its two buttons send push Y with ad Y or with ad N.
     */
    public void showAdSelectDialog(){
        LogUtil.debug("WebViewActivity", "showAdSelectDialog");
        this.showNoticeDialog("", 4);
    }

    /**
     * Like openChildWebView, but it shows the title bar. The bar's close button and
     * onReceivedTitle depend on the bar being visible. An empty URL hides the bar again and shows
     * the toast, yet the child stays added.
     */
    public void showChildWebView(final String url)
    {

        WebView webView = addSubWebView(mainWebView);

        webView.loadUrl(url);
        this.setTitleBarVisibility(View.VISIBLE);
        if (!"".equals(url))
        {
            webView.loadUrl(url);
        } else
        {
            this.setTitleBarVisibility(View.GONE);
            Toast.makeText(WebViewActivity.getInstance(), "잘못된 URL형식입니다. 관리자에게 문의 바랍니다.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Acts only after a load failed while the check returned false. It reloads if the check now
     * passes, and it clears the flag in both cases, so a new failure is needed before another
     * retry.
     */
    public void reloadWebView()
    {
        LogUtil.debug("WebViewActivity", "webviewReload");
        if (mainWebView != null && networkErrorPending == true)
        {
            // 현재 Network 가 정상인지 판단하여 페이지 로딩..
            if (c.g.a.a_2.a(PriviaApp.getContext()) == true)
            {
                mainWebView.reload();
            }
            networkErrorPending = false;
        }
    }

    @Override
    public void finish()
    {
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 111 && resultCode == RESULT_OK) {
            String name = data.getStringExtra("name");
            String email = data.getStringExtra("email");
            String photoUrl = data.getStringExtra("photoUrl");
            String kkId = data.getStringExtra("kkId");
            String accessToken = data.getStringExtra("kkAccessToken");
            String siteLoginUrl = "https://MY_DOMAIN.COM/HANDLE_LOGIN_URL?kkAccessToken="+accessToken;
            if(email != null) siteLoginUrl += "&email=" + email;
            if(photoUrl != null) siteLoginUrl += "&photoUrl=" + photoUrl;
            if(kkId != null) siteLoginUrl += "&kkId=" + kkId;
            if(name != null) siteLoginUrl += "&name=" + name;

        }

        // Request 1000 returning OK loads the URL extra into the main WebView and hides the
        // keyboard.
        if (resultCode == RESULT_OK && requestCode == 1000)
        {
            mainWebView.loadUrl(data.getStringExtra("URL"));
            hideKeyboard();
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Hardware acceleration is set for the whole window. INTRO_URL, or the HTTPS base URL when
     * that value is empty, becomes the first page. All other setup happens in handleIntent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LogUtil.debug("WebViewActivity","onCreate");

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            introUrl = bundle.getString("INTRO_URL", "");
            if (AppUtils.isEmptyString(introUrl) == true)
                introUrl = Defines.getHttpsBaseUrl();
        }

        handleIntent();
    }

    /**
     * Builds dialogs for the older showDialog ids. 0 is a cancelable spinner. 2 is an install
     * prompt whose Install button loads the same page as loadCardInstallPage. 3 is the card
     * install dialog for cardCompany. 4 and 5 are the push dialog. 6 asks for confirmation and
     * then closes the child WebView. For 4 and 5 with a non-push intent, the earlier pushDialog is
     * returned, which may be null.
     */
    @Override
    @Deprecated
    @SuppressLint("NewApi")
    protected Dialog onCreateDialog(int id)
    {
        switch (id)
        {
            case 0:
                ProgressDialog dialog = new ProgressDialog(this);
                dialog.setMessage("로딩중입니다. \n잠시만 기다려주세요.");
                dialog.setIndeterminate(true);
                dialog.setCancelable(true);
                return dialog;
            case 2:
                installDialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("알림")
                        .setMessage("모바일 ISP 어플리케이션이 설치되어 있지 않습니다. \n설치를 눌러 진행 해 주십시요.\n취소를 누르면 결제가 취소 됩니다.")

                        .setPositiveButton("설치",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        mainWebView.loadUrl("http://mobile.vpay.co.kr/jsp/MISP/andown.jsp");
                                    }
                                })
                        .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                Toast.makeText(WebViewActivity.this, "(-1)결제를 취소 하셨습니다.", Toast.LENGTH_SHORT).show();

                            }
                        }).create();
                return installDialog;
            case 3:
                return buildCardInstallDialog(cardCompany);
            case 4:
            case 5:
                Intent intent = getIntent();
                if (intent != null && intent.getBooleanExtra("push", false) == true)
                {
                    pushDialog = buildPushDialog(intent);
                }
                return pushDialog;
            case 6:
                return new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("알림")
                        .setMessage("이 페이지를 빠져나가시겠습니까?")
                        .setPositiveButton(R.string.dialog_common_confirm,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        closeSubWebView(subWebView);
                                    }
                                })
                        .setNegativeButton("취소",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                    }
                                }).create();
            default:
                return super.onCreateDialog(id);
        }
    }

    /**
     * Clears instance first, so getInstance stops returning this activity. The main WebView's
     * history and cache are cleared and it is pointed at about:blank. Its removal and destroy are
     * posted to the UI thread, and that runnable also nulls the static field. Open dialogs are
     * dismissed and session cookies are cleared.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        instance = null;
        if (mainWebView != null)
        {
            mainWebView.clearHistory();
            mainWebView.clearCache(true);
            mainWebView.loadUrl("about:blank");
            mainWebView.destroyDrawingCache();
            mainWebView.freeMemory();
            this.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    mainWebView.removeAllViews();
                    mainWebView.destroy();
                    mainWebView = null;
                }
            });
        }
        introUrl = null;
        if (pushDialog != null)
        {
            pushDialog.dismiss();
            pushDialog = null;
        }
        if (null != settingsDialog)
        {
            settingsDialog.dismiss();
            settingsDialog = null;
        }
        clearCookies();
    }



    /**
     * Set by the first back press on the home page and cleared 2000 ms later by backKeyHandler. A
     * second press while it is set exits through ExitActivity.finishAll.
     */
    private boolean mExitPending = false;
    /**
     * For the back key: with a child WebView open, it goes back in the child or closes it. On the
     * home page, with or without a trailing slash, a second press within 2000 ms exits. Elsewhere
     * it goes back in history, or loads the home page when it can't. Back is consumed unless a
     * NullPointerException occurs, for example from a null current URL. The menu key runs the
     * page's toggleGnb script unless a page is still loading.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        try {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (mainWebView != null) {
                    int count = mainWebView.getChildCount();
                    LogUtil.debug("WebViewActivity", String.format("현재 자식 개수 :[%d]", mainWebView.getChildCount()));
                    if (count >= 1 && subWebView != null) {
                        LogUtil.debug("WebViewActivity", "canGoBack > 1 : " + subWebView.canGoBack());
                        if (subWebView.canGoBack() == false) {
                            this.closeSubWebView(subWebView);
                        } else {
                            subWebView.goBack();
                        }
                    } else {
                        // The current URL without its query string and the home URL without its
                        // scheme are the inputs to the go-back test below.
                        String url = mainWebView.getUrl();
                        String[] urlParts = url.split("\\?");

                        String homeUrl = Defines.getHttpsBaseUrl();
                        String homeUrlParts[] = homeUrl.split("://");

                        if (useBackKeyFilter == false) {
                            homeUrlParts[1] = "notUseBackKeyFilter";
                        }
                        Log.d("WebViewActivity", "onKeyDown: filterUrl:["+homeUrlParts.toString()+"]");

                        // Uses the original URL, ignoring case, so a page reached by redirect from
                        // the base URL still counts as the home page.
                        if (mainWebView.getOriginalUrl().equalsIgnoreCase(Defines.getHttpsBaseUrl()) || mainWebView.getOriginalUrl().equalsIgnoreCase(Defines.getHttpsBaseUrl() + "/")) {
                            if (mExitPending) {
                                ExitActivity.finishAll(this);
                            } else {
                                Toast.makeText(this, R.string.back_btn_exit, Toast.LENGTH_SHORT).show();
                                mExitPending = true;

                                // The handler was created on the main thread, and its message
                                // clears mExitPending after 2000 ms.
                                if (backKeyHandler != null)
                                    backKeyHandler.sendEmptyMessageDelayed(0, 2000);
                            }
                        } else if (mainWebView.canGoBack() && !urlParts[0].equals(homeUrlParts[1])) {
                            mainWebView.goBack();
                        } else {
                            mainWebView.loadUrl(Defines.getHttpsBaseUrl());
                        }
                    }
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MENU && mPageLoading == false) {
                if (mainWebView != null)
                    mainWebView.loadUrl("javascript:toggleGnb()");
                return true;
            }
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }

        return super.onKeyDown(keyCode, event);

    }

    /**
     * Handles intents delivered to the running activity. getIntent is not updated here, so
     * onCreateDialog and handleLaunchUrl still see the launch intent. A push replaces any push
     * dialog already shown and stores its landing URL, and the page changes only if the user
     * confirms. A VIEW link with an http or https landing value loads at once. Any other intent
     * goes through handleDynamicLink.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        if (intent.getBooleanExtra("push", false) == true) // 이 경우는 push
        {
            LogUtil.debug("WebViewActivity", String.format("onNewIntent(landing:%s)", intent.getStringExtra("landing")));
            PushHelper.clearPending();
            mPushLandingUrl = (AppUtils.isEmptyString(intent.getStringExtra("landing")) == true) ? ""
                    : intent.getStringExtra("landing");

            if (pushDialog != null)
            {
                pushDialog.dismiss();
                pushDialog = null;
            }

            pushDialog = buildPushDialog(intent);
            pushDialog.show();

            String push_code = intent.getStringExtra("push_id");
            String push_mode = intent.getStringExtra("push_mode");
            String push_label_code = intent.getStringExtra("push_label_code");
            if (AppUtils.isEmptyString(push_code) == false && AppUtils.isEmptyString(push_mode) == false)
            {
                LogUtil.debug("WebViewActivity", String.format("onNewIntent push_code:%s, push_mode:%s ", push_code, push_mode));

                PriviaApp.pushApi.checkPush(push_code, push_mode,push_label_code, new NetworkUtility.ObjectListener(){

                    @Override
                    public void onComplete(String code, String message, JSONObject data)
                    {
                        LogUtil.debug("WebViewActivity", "onComplete : code : "+code+", message : "+message);
                    }

                    @Override
                    public void onError(String code, String message)
                    {
                        LogUtil.debug("WebViewActivity", "onError : code : "+code+", message : "+message);
                    }
                });

            }

        }

        else if (Intent.ACTION_VIEW.equals(intent.getAction())) // 이 경우는 schema
        {
            Uri target = intent.getData();

            if(target != null) {

                String schemaLandingUrl = target.getQueryParameter("landing");
                Log.d("WebViewActivity","landingUrl : "+ schemaLandingUrl);

                if(!AppUtils.isEmptyString(schemaLandingUrl) && isHttpUrl(schemaLandingUrl)) {
                    mainWebView.loadUrl(schemaLandingUrl);
                }
            }
        }

        else {
            handleDynamicLink(intent);
        }

    }


    /**
     * pauseTimers affects the whole process: it pauses JavaScript timers in every WebView,
     * children included, until onResume resumes them. Cookie syncing also stops while the activity
     * is paused.
     */
    @Override
    public void onPause()
    {
        try
        {
            super.onPause();
            if (mainWebView != null)
            {
                mainWebView.pauseTimers();
            }
            if (cookieSyncManager != null)
                cookieSyncManager.stopSync();
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Timers resume before super.onResume. Each resume compares the notification state for
     * "evtemex" with the saved Alarm.broadcast value, which defaults to true. For example, if the
     * user turned notifications off in system settings, agree is false and the saved value is
     * true, so updateAdAgreement sends push N with an empty ad answer. That changes only the push
     * flag and shows no notice.
     */
    @Override
    public void onResume()
    {
        if (mainWebView != null)
            mainWebView.resumeTimers();
        super.onResume();

        if (cookieSyncManager != null)
            cookieSyncManager.startSync();

        boolean agree = AppUtils.isNotificationEnabled(this.getApplicationContext(), "evtemex");
        boolean befAgree = PreferenceHelper.getInstance().getBoolean(this.getApplicationContext(), "Alarm.broadcast", true);
        if(agree != befAgree) {
            String push_agree = "N";
            if (agree) {
                push_agree = "Y";
            }
            updateAdAgreement(push_agree, "");
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    /**
     * Keeps the current page URL in introUrl and calls PriviaApp.saveState before stopping.
     */
    @Override
    protected void onStop()
    {
        if (mainWebView != null)
            introUrl = mainWebView.getUrl();

        PriviaApp.saveState();
        super.onStop();
    }

    /**
     * Custom web view client class for handling events occured from web view.<br />
     * For handling web view client action, we get chance to use these method overriding.
     */
    private class CustomWebViewClient extends WebViewClient
    {

        /**
         * Start time of the current page load. It is used only for the load-time log in
         * onPageFinished.
         */
        private long pageStopwatch;

        /**
         * Entry point on API 24 and later. Both overloads pass the URL to handleUrl, and a true
         * result keeps the URL out of the WebView.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, WebResourceRequest request) {

            String url = request.getUrl().toString();
            LogUtil.debug("WebViewActivity", String.format("shouldOverrideUrlLoading M[%s]", url));

            return this.handleUrl(view, url, request);
        }

        /**
         * Entry point on older platforms. The request argument is null here, and handleUrl does
         * not read it.
         */
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {

            LogUtil.debug("WebViewActivity", String.format("GingerbreadWebViewClient > shouldOverrideUrlLoading[%s]", url));

            return this.handleUrl(view, url,null);
        }

        /**
         * 특정 url을 selected 했을때 발생하는 이벤트
         *
         * @param view
         *            - current web view
         * @param url
         *            - pointing url
         * @return - if return true, the url is handled by the app.
         */
        public boolean handleUrl(final WebView view, String url, WebResourceRequest request){
            //http or https
            if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("javascript:")) {
                if ((url.startsWith("http://") || url.startsWith("https://")) && url.endsWith(".apk")){}
                if ((url.startsWith("http://") || url.startsWith("https://")) && !url.contains("market.android.com") && url.contains("m.ahnlab.com/kr/site/download")){}
                if(url != null && !url.contains("vguard") && !url.contains("droidxantivirus") && !url.contains("smhyundaiansimclick://") && !url.contains("smshinhanansimclick://") && !url.contains("smshinhancardusim://") && !url.contains("smartwall://") && !url.contains("appfree://") && !url.contains("v3mobile") && !url.endsWith(".apk") && !url.contains("market://") && !url.contains("ansimclick") && !url.contains("market://details?id=com.shcard.smartpay") && url.contains("shinhan-sr-ansimclick://")){}
                if (url.startsWith("smartxpay-transfer://")){}

                // The URL is lowercased with Locale.ENGLISH, so the host match ignores case in any
                // device locale. A match hands the URL to another app and is consumed even if no
                // app takes it. Any other http, https or javascript: URL returns false and loads
                // in the WebView.
                String lowerUrl = url.toLowerCase(Locale.ENGLISH);
                if(lowerUrl.indexOf("card.hyundaicard.com") >= 0) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    }
                    catch (ActivityNotFoundException e) {
                        Log.e("WebViewActivity", "No Activity found to handle Intent");
                    }
                    return true;
                }
                else{
                    return false;
                }

            }

            // Handles the other schemes. Each branch starts an activity and returns true. Any
            // exception, including a missing handler, shows the fail_to_run toast and still
            // consumes the URL, so the WebView does not try to load these schemes itself.
            try
            {
                if (url.startsWith("sms:"))
                {
                    //sms:
                    Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    smsIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                    smsIntent.putExtra(Browser.EXTRA_APPLICATION_ID, WebViewActivity.this.getPackageName());
                    // Only the SENDTO intent is started; it opens a messaging app with the number
                    // from the sms: URL filled in.
                    Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    WebViewActivity.this.startActivity(sendIntent);
                    return true;

                } else if (url.startsWith("tel:"))
                {
                    //전화걸기
                    Intent callIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    callIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                    callIntent.putExtra(Browser.EXTRA_APPLICATION_ID, WebViewActivity.this.getPackageName());
                    // ACTION_DIAL opens the dialer with the number but does not place the call, so
                    // no call permission is needed.
                    Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    WebViewActivity.this.startActivity(dialIntent);
                    return true;

                } else if (url.startsWith("mailto:"))
                {
                    //메일 보내기
                    MailTo mt = MailTo.parse(url);
                    Intent email = WebViewActivity.this.buildEmailIntent(WebViewActivity.this, mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
                    WebViewActivity.this.startActivity(email);
                    view.reload();
                    return true;

                } else if(url.startsWith("evtemex://Preference"))
                {
                    //푸시설정
                    final Intent intent = new Intent(PriviaApp.getContext(), com.evtemex.activity.PreferenceActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Everything after userId= up to the end of the URL becomes the id; for
                    // example, a URL ending in ?userId=abc gives "abc". Without userId= the id is
                    // empty and no extra is added. The activity starts from the application
                    // context, which is why FLAG_ACTIVITY_NEW_TASK is set.
                    int useridStart =  url.indexOf("userId=");

                    String userid = useridStart < 0 ? "" : url.substring(useridStart+7, url.length());
                    if(!AppUtils.isEmptyString(userid)){
                        intent.putExtra("userid", userid);
                    }
                    PriviaApp.getContext().startActivity(intent );
                    return true;
                }
                else if(url.startsWith("evtemex://openBrowser")){
                    //외부브라우져 오픈
                    try
                    {
                        int urlStart = url.indexOf("url=") + 4;
                        String uriUrl = url.substring(urlStart, url.length());
                        if (!AppUtils.isEmptyString(uriUrl))
                        {
                            if (isHttpUrl(uriUrl) == true)
                                AppUtils.openExternalLink(WebViewActivity.this, uriUrl);
                            else
                                Toast.makeText(WebViewActivity.this.getApplicationContext(), "이동할 URL주소가 유효한 웹주소 형식이 아닙니다.", Toast.LENGTH_SHORT).show();
                        }
                    }
                    catch (Exception e)
                    {
                        Log.e("WebViewActivity", "e:" + e.getMessage());
                    }

                    return true;
                }
                else if(url.startsWith("evtemex://getVersionCode"))
                {
                    //버전정보.
                    try
                    {
                        PackageManager packageManager = getPackageManager();
                        PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
                        int versionCode = packageInfo.versionCode;
                        // Answers by calling the page's getVersionCodeEvent function with
                        // versionCode as a quoted string. The call always goes to the main
                        // WebView, even when a child asked.
                        String script = "javascript:getVersionCodeEvent('"+ versionCode + "')";

                        if(mainWebView != null)
                            mainWebView.loadUrl(script);
                        return true;
                    }
                    catch (android.content.pm.PackageManager.NameNotFoundException e)
                    {
                        throw new RuntimeException("Coult not get package name: " + e);
                    }
                }
                else if(url.startsWith("evtemex://startRegistration"))
                {


                    try{
                        // A value below 7 means indexOf returned -1, so a URL without userId=
                        // registers nobody. Otherwise the id runs to the end of the URL; for
                        // example, ?userId=u1 calls registerMember with "u1".
                        int userIdIdx = url.indexOf("userId=") + 7;

                        String userId = userIdIdx < 7 ? "" : url.substring(userIdIdx, url.length());
                        if(!AppUtils.isEmptyString(userId)) {
                            registerMember(userId);
                        }
                    }
                    catch (Exception e)
                    {
                        Log.e("WebViewActivity", "e:" + e.getMessage());
                    }
                    return true;

                }

                else if (url.endsWith(".mp3"))
                {
                    // Matched by suffix only: .mp3 opens in an audio player, and .mp4 or .3gp in a
                    // video player. A query string after the extension prevents the match, and
                    // such a URL falls through to the intent handling below.
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setDataAndType(Uri.parse(url), "audio/*");
                    view.getContext().startActivity(i);
                    return true;


                } else if (url.endsWith(".mp4") || url.endsWith(".3gp"))
                {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setDataAndType(Uri.parse(url), "video/*");
                    view.getContext().startActivity(i);
                    return true;
                }


            } catch (Exception e)
            {
                Toast.makeText(
                        WebViewActivity.this.getApplicationContext(),
                        R.string.fail_to_run,
                        Toast.LENGTH_SHORT).show();

                return true;
            }

            //intent scheme
            if (url.startsWith("intent:"))
            {
                // For this prefix, the text between the 7-character intent: prefix and #Intent; is
                // opened as a URI. If no app takes it, the package= value up to the next semicolon
                // opens its store listing. Without #Intent; the URL returns false.
                if(url.startsWith("intent:kakaolink")){
                    int schemeIdx1 = url.indexOf("#Intent;");
                    if(schemeIdx1 < 0) return false;
                    final String scheme = url.substring(7, schemeIdx1);
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(scheme)));
                    } catch (ActivityNotFoundException e) {
                        int packageIdx = url.indexOf("package=", schemeIdx1);
                        int packageEnd = url.indexOf(";", packageIdx);
                        final String packageId = url.substring(packageIdx + 8, packageEnd < 0 ? url.length() : packageEnd);
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageId)));
                    }
                    return true;
                }
            }

            Intent intent;
            try
            {
                // Other URLs, such as other intent: links and custom schemes, are parsed with
                // URI_INTENT_SCHEME. Only the data URI is kept and opened with a plain ACTION_VIEW
                // intent, so any component, package or extras in the URL are not passed on. A
                // parse error or a missing data URI returns false.
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            } catch (URISyntaxException ex)
            {
                Log.e("<INIPAYMOBILE>", "URI syntax error : " + url + ":" + ex.getMessage());
                return false;
            }

            if (intent.getDataString() == null)
                return false;
            Uri uri = Uri.parse(intent.getDataString());

            Intent intent2 = new Intent(Intent.ACTION_VIEW, uri);
            try
            {
                startActivity(intent2);
                if (url.startsWith("ispmobile://"))
                {
                }

                return true;
            } catch (ActivityNotFoundException e)
            {
                // When no app handles the data URI, known payment schemes get a fallback below.
                // Each fallback returns true so that the WebView does not try the scheme itself.
                Log.e("WebViewActivity", "INIPAYMOBILE, ActivityNotFoundException INPUT >> " + url);
                Log.e("WebViewActivity", "INIPAYMOBILE, uri.getScheme() : " + intent2.getDataString());
                // An ispmobile URL without a matching app loads the install page in the main
                // WebView.
                if (url.startsWith("ispmobile://"))
                {
                    loadCardInstallPage();
                    return true;
                }
                // Each card app prefix stores its key in cardCompany and opens that card's store
                // listing through launchCardApp. The six keys match the tables in launchCardApp
                // and buildCardInstallDialog.
                if (intent2.getDataString().startsWith("hdcardappcardansimclick://"))
                {
                    cardCompany = "HYUNDAE";
                    LogUtil.debug("WebViewActivity", "INIPAYMOBILE, 현대앱카드설치 ");
                    launchCardApp(cardCompany);
                    return true;
                }
                if (intent2.getDataString().startsWith("shinhan-sr-ansimclick://"))
                {
                    cardCompany = "SHINHAN";
                    LogUtil.debug("WebViewActivity", "INIPAYMOBILE, 신한카드앱설치 ");
                    launchCardApp(cardCompany);
                    return true;
                }
                if (intent2.getDataString().startsWith("mpocket.online.ansimclick://"))
                {
                    cardCompany = "SAMSUNG";
                    LogUtil.debug("WebViewActivity", "INIPAYMOBILE, 삼성카드앱설치 ");
                    launchCardApp(cardCompany);
                    return true;
                }
                if (intent2.getDataString().startsWith("lottesmartpay://"))
                {
                    cardCompany = "LOTTE";
                    LogUtil.debug("WebViewActivity", "INIPAYMOBILE, 롯데모바일결제 설치 ");
                    launchCardApp(cardCompany);
                    return true;
                }

                if (intent2.getDataString().startsWith("kb-acp://"))
                {
                    cardCompany = "KB";
                    LogUtil.debug("WebViewActivity", "INIPAYMOBILE, KB카드앱설치 ");
                    launchCardApp(cardCompany);
                    return true;
                }

                if (intent2.getDataString().startsWith("hanaansim://"))
                {
                    cardCompany = "HANASK";
                    LogUtil.debug("WebViewActivity", "INIPAYMOBILE, 하나카드앱설치 ");
                    launchCardApp(cardCompany);
                    return true;
                }

                // This data prefix opens a fixed store search.
                if (intent2.getDataString().startsWith("droidxantivirusweb"))
                {
                    LogUtil.debug("<INIPAYMOBILE>", "ActivityNotFoundException, droidxantivirusweb 문자열로 인입될시 마켓으로 이동되는 예외 처리: ");
                    Intent intent3 = new Intent(Intent.ACTION_VIEW);
                    intent3.setData(Uri.parse("market://search?q=net.nshc.droidxantivirus"));
                    startActivity(intent3);
                    return true;
                }


                if (url.startsWith("intent://"))
                {
                    LogUtil.debug("<INIPAYMOBILE>", "Custom URL (intent://) 로 인입될시 마켓으로 이동되는 예외 처리: ");

                    try
                    {

                        Intent excepIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        String packageName = excepIntent.getPackage();
                        LogUtil.debug("<INIPAYMOBILE>", "excepIntent getPackage : " + packageName);

                        Intent intent3 = new Intent(Intent.ACTION_VIEW);
                        intent3.setData(Uri.parse("market://search?q="
                                + packageName));
                        startActivity(intent3);
                        return true;
                    } catch (URISyntaxException ex)
                    {
                        Log.e("<INIPAYMOBILE>", "INTENT:// 인입될시 예외 처리  오류 : " + ex);
                        return false;
                    }
                }
                else
                {
                    return false;
                }

            }
        }



        /**
         * 각 페이지별 로딩이 시작될때 발생하는 이벤트
         *
         * @param view
         *            - current web view
         * @param url
         *            - start url
         * @param favicon
         *            - favicon
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {

            LogUtil.debug("WebViewActivity", "onPageStarted : " + url);

            // Starts the load timer and marks loading. When the check returns false,
            // networkErrorPending is set for reloadWebView and a long network_error toast is
            // shown.
            pageStopwatch = System.currentTimeMillis();
            mPageLoading = true;// 페이지로딩이 시작되었음을 알린다.

            if (c.g.a.a_2.a(PriviaApp.getContext()) == false)
            {
                networkErrorPending = true;
                Toast.makeText(PriviaApp.getContext(), R.string.network_error, Toast.LENGTH_LONG).show();
            }

            super.onPageStarted(view, url, favicon);

            LogUtil.debug("WebViewActivity", "onPageStarted : " + url);

            LogUtil.print("====================================");
            LogUtil.print("OnPageStarted : " + url);
            // The overlay and progress bar are shown only for the first load, though
            // onPageFinished hides the overlay after every page.
            if (mFirstLoad == true)
            {
                if (progressBar != null)
                {
                    mLoading.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            Defines.isDebugBuild();

        }

        @Override
        public void onLoadResource(WebView view, String url) {

            // Runs for every resource the page requests, so this only logs whether back navigation
            // is possible.
            boolean canGoBack = view.canGoBack();

            LogUtil.debug("WebViewActivity", String.format("onLoadResource L cangoback:%s",
                    canGoBack));

        }

        /**
         * 각 페이지별 로딩이 완료 되었을때 발생하는 이벤트
         *
         * @param view
         *            - current web view
         * @param url
         *            - finished url
         */
        @Override
        public void onPageFinished(WebView view, String url)
        {
            LogUtil.info("WebViewActivity", "onPageFinished : " + url);
            // Clearing the loading flag lets the menu key work again. Cookies are then synced, and
            // the progress bar and overlay are hidden.
            mPageLoading = false;// 페이지로딩이 완료되었음을 알림.
            super.onPageFinished(view, url);
            cookieSyncManager.sync();
            if (progressBar != null)
            {
                progressBar.setVisibility(View.GONE);
                mFirstLoad = false;
            }

            mLoading.setVisibility(View.GONE);
            // 각 스크린별 어플리케이션에서 필요한 테마의 설정/설정해제 전송.
            try
            {
                // The theme step takes the last slash of the URL and everything after it, then
                // checks that the base URL contains it. For a URL ending in /main the path is
                // /main; for a URL ending in / it is /. When a change is pending and Theme.current
                // differs from PriviaApp's index, index 0 runs removeTheme and any other index
                // runs applyTheme with imagesBaseUrl plus that theme's name. The new index is then
                // stored.
                int posSlash = url.lastIndexOf("/");
                String path = url;
                if (posSlash != -1 && posSlash < url.length())
                    path = url.substring(posSlash);
                if (themeApplyPending == true && Defines.getHttpsBaseUrl().contains(path) == true)
                {
                    int appliedTheme = PreferenceHelper.getInstance().getInt(PriviaApp.getContext(), "Theme.current", 0);
                    if (PriviaApp.getThemeIndex() != appliedTheme)
                    {
                        int themeIndex = PriviaApp.getThemeIndex();
                        String script = "";
                        if (themeIndex == 0)
                        {
                            script = "javascript:removeTheme()";
                        } else
                        {
                            script = "javascript:applyTheme('" + Defines.imagesBaseUrl + PriviaApp.themeNames[PriviaApp.getThemeIndex()] + "')";
                        }
                        if (mainWebView != null)
                            mainWebView.loadUrl(script);
                        PreferenceHelper.getInstance().putInt(PriviaApp.getContext(), "Theme.current", PriviaApp.getThemeIndex());
                        LogUtil.debug("WebViewActivity", "OnPageFinished applyTheme : "+script);
                    }

                }
            }
            catch(StringIndexOutOfBoundsException e)
            {
                e.printStackTrace();
            }


            // Cleared after every finished page, whether or not a theme script ran.
            themeApplyPending = false;

            LogUtil.debug("WebViewActivity", String.format("%s Page Loading Time is %d ms", url, System.currentTimeMillis() - pageStopwatch));

        }

        /**
         * 로딩 페이지에서 오류가 발생했을때 발생하는 이벤트
         *
         * @param view
         *            - current web view
         * @param errorCode
         *            - error code
         * @param description
         *            - error description
         * @param failingUrl
         *            - failing url
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {

            // When the check passes, the main WebView reloads at once, even if the error came from
            // a child. Otherwise networkErrorPending is set for reloadWebView and a long
            // network_error toast is shown.
            super.onReceivedError(view, errorCode, description, failingUrl);

            if (c.g.a.a_2.a(PriviaApp.getContext()) == true)
            {
                // 현재 Network 가 정상인지 판단하여 페이지 로딩..
                if (mainWebView != null)
                    mainWebView.reload();
            } else
            {
                networkErrorPending = true;

                Toast.makeText(PriviaApp.getContext(), R.string.network_error, Toast.LENGTH_LONG).show();
            }

            LogUtil.debug("WebViewActivity", "onReceivedError : " + description + " - " + failingUrl);
        }

        @SuppressLint("NewApi")
        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error)
        {
            // Leaves the certificate decision to the user. Continue calls proceed and the page
            // loads despite the error; Cancel calls cancel. The load waits until the user makes a
            // choice.
            AlertDialog alertDialog = new AlertDialog.Builder(WebViewActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).create();
            String message = WebViewActivity.this.getResources().getString(R.string.ssl_warning_message);

            alertDialog.setTitle(R.string.ssl_warning_title);
            alertDialog.setMessage(message);
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.dialog_common_continue), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    handler.proceed();
                }
            });
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.dialog_common_cancel), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    handler.cancel();
                }
            });
            alertDialog.show();
        }

    }

    /**
     * Turns page pop-ups into nested child WebViews and replaces JavaScript alert and confirm with
     * native dialogs. It also updates the progress bar and the title bar text.
     */
    private class CustomWebChromeClient extends WebChromeClient
    {

        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);

            LogUtil.debug("WebViewActivity", "onCloseWindow");
            // A window.close from a child page removes that child through closeSubWebView, which
            // also hides the title bar.
            WebViewActivity.this.closeSubWebView(window);
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
            LogUtil.debug("WebViewActivity", "onCreateWindow ");

            // The new WebView is nested inside the WebView that asked for it and handed back
            // through the transport. Sending resultMsg completes the page's window.open, and
            // returning true tells the WebView that the window was created.
            WebView newWebView = addSubWebView(view);

            WebView.WebViewTransport transport = (WebView.WebViewTransport)resultMsg.obj;
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();

            return true;
        }

        /**
         * Javascript에서 alert가 발생했을시 action(default alert 이벤트가안됨)
         *
         * @param view current web view
         * @param url page url
         * @param message alert message
         * @param result the JsResult
         */
        @SuppressLint("NewApi")
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
        {

            // Returning false lets the WebView show its default alert. That happens when there is
            // no view, or when the window can no longer show a dialog (BadTokenException).
            // Otherwise the page waits until OK calls confirm, and the dialog is not cancelable,
            // so OK is the only way to close it.
            if (view == null)
                return false;

            AlertDialog.Builder builder;
            try
            {
                builder = new AlertDialog.Builder(view.getContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

                builder.setTitle(R.string.app_title);
                builder.setMessage(message);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        result.confirm();
                    }
                });
                builder.setCancelable(false);
                builder.create();
                builder.show();
                return true;
            } catch (WindowManager.BadTokenException e)
            {
                return false;
            }
        }

        /**
         * Javascript에서 confirm 발생시 action(default confirm 이벤트가 안됨)
         *
         * @param view current web view
         * @param url pointing url
         * @param message confirm message
         * @param result the JsResult
         */
        @SuppressLint("NewApi")
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)
        {

            // Yes calls confirm, so the page's confirm returns true; No calls cancel, so it
            // returns false. The dialog is not cancelable, so one of the two always answers.
            if (view == null)
                return false;
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(view.getContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            builder.setTitle(R.string.app_title);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
            {

                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    result.confirm();
                }
            });
            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
            {

                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    result.cancel();
                }
            });
            builder.setCancelable(false);
            builder.create();
            builder.show();

            return true;
        }

        /**
         * 웹페이지 로딩시 프로그레스(진행율 표시)
         *
         * @param view current web view
         * @param progress update is loading precentage(0~100)
         */
        @Override
        public void onProgressChanged(WebView view, int progress)
        {
            // Progress from 0 to 100 from any WebView, main or child, drives the same progress
            // bar.
            super.onProgressChanged(view, progress);
            if (progressBar != null)
                progressBar.setProgress(progress);
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon)
        {
            LogUtil.debug("WebViewActivity", "onReceivedIcon");

            super.onReceivedIcon(view, icon);
        }

        @Override
        public void onReceivedTitle(WebView view, String title)
        {
            LogUtil.debug("WebViewActivity", "onReceivedTitle");
            super.onReceivedTitle(view, title);
            // Titles update the bar text only while the title bar is visible, which is while a
            // child from showChildWebView is open. A title from another WebView that arrives
            // during that time also replaces the text.
            if (!AppUtils.isEmptyString(title))
            {
                if (titleBar.getVisibility() == View.VISIBLE)
                {
                    titleText.setText(title);
                }
            }
        }
    }
}
