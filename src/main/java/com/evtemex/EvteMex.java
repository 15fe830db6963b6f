/*
 * Runs the launch screen that decides whether the user may enter WebViewActivity. After
 * READ_PHONE_STATE is granted and the test-key and detector checks pass, the boolean from
 * c.g.a.a_2.a either starts a chain of Volley requests or goes straight to checkServerConnection.
 * The chain is requestConfig, then checkDomainVersion, then optionally requestExceptDomains, run
 * one at a time under the requesting flag; each step's success or failure ends in
 * checkServerConnection. The config response fills the static inspectionInfo and versionInfo and
 * the exceptDomain field, and these later decide which createDialog dialog appears. Each path that
 * does not finish the activity posts message 2 to handler, which opens WebViewActivity through
 * startMainActivity.
 */
package com.evtemex;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import com.fingerpush.android.GCMConstants;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.evtemex.activity.WebViewActivity;
import com.evtemex.activity.base.BaseActivity;
import com.evtemex.common.PriviaApp;
import com.evtemex.common.AppManager;
import com.evtemex.common.PreferenceHelper;
import com.evtemex.common.StartupHelper;
import com.evtemex.model.ConfiguationInfo;
import com.evtemex.model.ExceptDomain;
import com.evtemex.model.ExceptDomainList;
import com.evtemex.model.InspectionInfoData;
import com.evtemex.model.VersionInfoData;
import com.evtemex.net.ApiRequest;
import com.evtemex.util.AppUtils;
import com.google.gson.Gson;
import com.scottyab.rootbeer.RootBeer;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EvteMex extends BaseActivity {

    private static String TAG = EvteMex.class.getSimpleName();

    /**
     * Static, so the config results outlive this activity instance within the process.
     * createDialog reads them without null checks, so dialog 0 needs inspectionInfo set first and
     * dialogs 1 and 2 need versionInfo set first.
     */
    private static InspectionInfoData inspectionInfo = null;
    private static VersionInfoData versionInfo = null;

    private Intent intent = null;

    /**
     * Set from the app-hash response in checkDomainVersion, or forced true in debug builds.
     * checkServerConnection shows dialog 2 only when versionInfo is set and this is false.
     */
    private boolean hasError = false;
    /**
     * True only after the server reachability GET has failed. It switches dialog 0 to the app-name
     * title and the message3 fallback.
     */
    private boolean inspectionOnly = false;

    private RequestQueue requestQueue;
    /**
     * Message 2 is the only signal that leaves this screen. It is posted with a delay of 1 or 200
     * ms from onCreate, checkServerConnection and the optional-update decline paths.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 2) {

                // Defaults to an empty string when the preference was never stored. The value is
                // forwarded unchanged as push_recv_agree_yn.
                String pushAgreeYn = PreferenceHelper.getInstance().getString(getApplicationContext(), "Alarm.addvertisement.broadcast.agree.action", "");
                startMainActivity(pushAgreeYn);
            }
        }
    };
    /**
     * Version "0" is the value checkDomainVersion treats as having no server domain list. That
     * value is kept whenever the config response lacks an except-domain block.
     */
    private ExceptDomain exceptDomain = new ExceptDomain("0", "");
    /**
     * Guards the three chained requests. Each listener clears it before calling the next step;
     * otherwise that step's own guard would silently drop its request.
     */
    private boolean requesting = false;

    /**
     * The single dialog slot shared by every createDialog caller. It is replaced on each new
     * dialog and dismissed in onDestroy.
     */
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestQueue = AppManager.getRequestQueue();

        // 메인 화면이 이미 실행 중이면 바로 이동
        if (WebViewActivity.getInstance() != null) {
            // An existing WebViewActivity skips permissions, device checks and all requests. The 1
            // ms delay lets onCreate return before startMainActivity finishes this activity.
            handler.sendEmptyMessageDelayed(2, 1);

        } else {
            initView();

            // Everything else starts from the permission listener's callbacks; a denial simply
            // finishes the activity.
            requestPermissions();

        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissing here keeps a showing dialog's window from outliving the destroyed activity.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        c.g.a.a_2.a(findViewById(R.id.priviaIntro));
        System.gc();
    }


    private void initView() {

        setContentView(R.layout.activity_privia_travel);

        RootBeer rootBeer = new RootBeer(getApplicationContext());

    }


    private void checkServerConnection() {

        // Reset here so that a dialog 0 built on the success path uses the inspection wording, not
        // the failure wording.
        inspectionOnly = false;
        // baseUrl may already hold the push URL taken from the config response. The response body
        // is only logged, so success alone selects the dialog logic below.
        String reqUrl = Defines.baseUrl;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, reqUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                LogUtil.log(TAG, "makeServerConnectionCheck():" + response);
                boolean isUpdateVersionExists = false;
                if (versionInfo != null) {
                    // An update is due when the installed version code is below the server's ver;
                    // for example, installed 5 against ver 7 gives true.
                    isUpdateVersionExists = AppUtils.getVersionCode(EvteMex.this) < versionInfo.getVer();
                    int lastVersion = PreferenceHelper.getInstance().getInt(PriviaApp.getContext(), "Version.lastVersion", 100);

                    String userChoice = PreferenceHelper.getInstance().getString(PriviaApp.getContext(), "Version.userChoice", "YES");

                    // 이전에 업데이트를 거부한 버전보다 높은 버전이 아니면 업데이트 안내를 하지 않음
                    if (lastVersion > AppUtils.getVersionCode(EvteMex.this) && lastVersion >= versionInfo.getVer()
                            && userChoice.equalsIgnoreCase("NO")) {
                        isUpdateVersionExists = false;
                    }
                }

                // Debug builds always set hasError here, matching checkDomainVersion.
                if (Defines.isDebugBuild()) {
                    hasError = true;
                }

                // Precedence: dialog 2 when versionInfo is set and hasError is false; otherwise
                // dialog 1 when an update is due; otherwise go to the main screen after 200 ms
                // with no dialog.
                if (versionInfo != null && !hasError) {

                    dialog = createDialog(2);

                } else if (isUpdateVersionExists) {

                    dialog = createDialog(1);

                } else {
                    handler.sendEmptyMessageDelayed(2, 200);
                    // Returning here stops showCurrentDialog from re-showing whatever dialog the
                    // field still holds.
                    return;
                }

                showCurrentDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("%s: CONSTRUCTION Error: %s", TAG, error.getMessage());

                // The failure can happen before any config arrived, so a blank record with flag N
                // is created for dialog 0 to read.
                if (inspectionInfo == null) {
                    inspectionInfo = new InspectionInfoData("", "", "", "", "N", "", "");
                }

                // Must be set before createDialog(0) so that it picks the failure title and
                // message.
                inspectionOnly = true;

                dialog = createDialog(0);

                showCurrentDialog();
            }
        });

        requestQueue.add(stringRequest);
    }


    /**
     * 앱 권한 요청
     */
    private void requestPermissions() {
        // Only READ_PHONE_STATE is requested; permissionListener decides between continuing and
        // finishing.
        TedPermission.with(this)
                .setPermissionListener(permissionListener)
                .f("")
                .e("")
                .c("")
                .b(R.string.request_permissino_denied)
                .a(R.string.close_app)
                .c(R.string.dialog_common_setting)
                .setPermissions(new String[]{Manifest.permission.READ_PHONE_STATE})
                .b();
    }


    /**
     * A grant continues with checkEmulator; any denial ends the launch screen before any request
     * is made.
     */
    PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {

            checkEmulator();
        }

        @Override
        public void onPermissionDenied(ArrayList<String> deniedPermissions) {

            finish();
        }
    };


    /**
     * When rootBeer.detectTestKeys() is true, a blocking dialog is shown and no request is made.
     * Otherwise the detector callback is registered, and the config requests start from it, on the
     * UI thread, only when it reports no emulator.
     */
    private void checkEmulator() {
        // 에뮬레이터 체크
        RootBeer rootBeer = new RootBeer(this);
        // A test-keys build stops here with a non-cancelable dialog whose button and back key both
        // finish the activity.
        if (rootBeer.detectTestKeys()) {
            emulatorDialog = createAlertDialog(getResString(R.string.app_name), getResString(R.string.splash_error_use_emulator), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            emulatorDialog.setCancelable(false);
            // Returning true consumes every key, so only back, which finishes, has any effect.
            emulatorDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss();
                        finish();
                    }
                    return true;
                }
            });

            // Showing a dialog for a finishing activity can fail to attach its window, so it is
            // skipped in that state.
            if (!isFinishing()) {
                emulatorDialog.show();
            }
            return;
        }

        c.b.a_2 emulatorDetector = c.b.a_2.a(this);
        emulatorDetector.a(true);
        emulatorDetector.b(true);
        emulatorDetector.a(new c.b.a_2.b_2() {
            @Override
            public void a(boolean isEmulator) {
                // Dialogs must be created and shown on the main thread, so both outcomes of this
                // callback switch to it with runOnUiThread.
                if (isEmulator) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            emulatorDialog = createAlertDialog(getResString(R.string.app_name), getResString(R.string.splash_error_use_emulator), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                            emulatorDialog.setCancelable(false);
                            emulatorDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                    return true;
                                }
                            });
                            if (!isFinishing()) {
                                emulatorDialog.show();
                            }
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // true runs the full config chain, while false skips straight to the
                            // server reachability check.
                            boolean netAvail = c.g.a.a_2.a(EvteMex.this);
                            if (netAvail) {
                                requestConfig();
                            } else {
                                checkServerConnection();
                            }
                        }
                    });
                }
            }
        });
    }

    private void showCurrentDialog() {


        // createDialog returns null when the activity is finishing, so nothing is shown then. An
        // already visible dialog is dismissed before show is called again.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            dialog.show();
        }
    }

    /**
     * Returns true only when both strings are non-empty and now lies strictly between start and
     * end. The pattern needs 12 digits, so a 10-character value is completed with "00" as its
     * minutes. A string that fails to parse is only logged, and its calendar keeps the current
     * time from when it was created.
     */
    private boolean isWithinPeriod(String startDateStr, String endDateStr) {
        if (!startDateStr.isEmpty() && !endDateStr.isEmpty()) {
            // kk is the hour of day from 1 to 24, not the 0 to 23 of HH.
            DateFormat df = new SimpleDateFormat("yyyyMMddkkmm");
            Calendar startCal = GregorianCalendar.getInstance();
            Calendar endCal = GregorianCalendar.getInstance();
            Calendar nowCal = GregorianCalendar.getInstance();
            try {
                startCal.setTime(startDateStr.length() > 10 ? df.parse(startDateStr) : df.parse(startDateStr + "00"));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            try {
                endCal.setTime(endDateStr.length() > 10 ? df.parse(endDateStr) : df.parse(endDateStr + "00"));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Both bounds are exclusive, because after and before return false for an equal
            // instant.
            if (nowCal.after(startCal) && nowCal.before(endCal)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds, but does not show, one of three non-cancelable dialogs: 0 for inspection or server
     * failure, 1 for update, 2 for a modified app. It returns null when the activity is finishing,
     * which showCurrentDialog tolerates.
     */
    private AlertDialog createDialog(int id) {

        if (isFinishing()) { return null; }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setIcon(android.R.drawable.ic_dialog_alert);
        DialogInterface.OnKeyListener keyListener = null;

        switch (id) {
            case 0: {
                // 점검 안내

                String title = null;
                String message = null;
                if (inspectionOnly) {
                    title = getString(R.string.app_name);

                } else {
                    // The server title is used when present, otherwise the built-in inspection
                    // title.
                    title = AppUtils.isEmpty(inspectionInfo.getTitle()) ? getString(R.string.dialog_inspection_title) : inspectionInfo.getTitle();
                }

                // Message fallback: the server msg if set; otherwise message2 when a link URL
                // exists; otherwise message3 after a failed server check, or else message1.
                message = AppUtils.isEmpty(inspectionInfo.getMsg())
                        ? (AppUtils.isEmpty(inspectionInfo.getLink_url())
                        ? (inspectionOnly ? getString(R.string.dialog_inspection_message3) : getString(R.string.dialog_inspection_message1))
                        : getString(R.string.dialog_inspection_message2))
                        : inspectionInfo.getMsg();

                builder.setTitle(title);
                builder.setMessage(message);
                builder.setPositiveButton(R.string.dialog_common_confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Confirm opens the link when one is present, and finishes in every case.
                        if (!AppUtils.isEmpty(inspectionInfo.getLink_url())) {
                            AppUtils.openLink(EvteMex.this, inspectionInfo.getLink_url());
                        }

                        finish();
                    }
                });

                // Cancel appears only together with a link, as a way out without opening it; both
                // buttons finish.
                if (!AppUtils.isEmpty(inspectionInfo.getLink_url())) {
                    // url 이 비어있지 않을 경우
                    builder.setNegativeButton(R.string.dialog_common_cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            finish();
                        }
                    });
                }

                // 취소불가
                builder.setCancelable(false);
                // Back dismisses and finishes. Returning false leaves the key unconsumed, unlike
                // the listeners in cases 1 and 2.
                keyListener = new DialogInterface.OnKeyListener() {

                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {

                            dialog.dismiss();
                            finish();
                        }
                        return false;
                    }
                };
                builder.setOnKeyListener(keyListener);
            }

            break;

            // force holds when the installed code is below min_ver, for example installed 5 with
            // min_ver 6. It removes the cancel button and makes back finish instead of continuing.
            case 1: {
                // 업데이트 안내

                boolean force = AppUtils.getVersionCode(this) < versionInfo.getMin_ver();

                String title = AppUtils.isEmpty(versionInfo.getTitle())
                        ? getString(R.string.dialog_update_version_title)
                        : versionInfo.getTitle();

                // Without a server message, forced and optional updates get different built-in
                // texts.
                String message = AppUtils.isEmpty(versionInfo.getMsg())
                        ? getString(force ? R.string.dialog_update_version_message1 : R.string.dialog_update_version_message2)
                        : versionInfo.getMsg();

                builder.setTitle(title);
                builder.setMessage(message);
                builder.setPositiveButton(R.string.dialog_common_confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        AppUtils.openMarket(EvteMex.this, versionInfo.getMkt_url());
                    }
                });

                if (!force) {
                    // 업데이트 선택 가능한 경우
                    builder.setNegativeButton(R.string.dialog_common_cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Storing the declined ver together with NO is what
                            // checkServerConnection reads to stay quiet until a higher ver
                            // appears.
                            PreferenceHelper.getInstance().putInt(PriviaApp.getContext(), "Version.lastVersion", versionInfo.getVer());

                            PreferenceHelper.getInstance().putString(PriviaApp.getContext(), "Version.userChoice", "NO");

                            handler.sendEmptyMessageDelayed(2, 200);
                        }
                    });
                }

                // 취소불가
                builder.setCancelable(false);
                keyListener = new DialogInterface.OnKeyListener() {

                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {

                            // Back mirrors the buttons: an optional update is declined exactly
                            // like Cancel, while a forced one finishes.
                            if (!force) {
                                dialog.dismiss();
                                PreferenceHelper.getInstance().putInt(PriviaApp.getContext(), "Version.lastVersion", versionInfo.getVer());

                                PreferenceHelper.getInstance().putString(PriviaApp.getContext(), "Version.userChoice", "NO");

                                handler.sendEmptyMessageDelayed(2, 200);

                            } else {

                                dialog.dismiss();
                                finish();
                            }
                        }

                        return true;
                    }
                };

                builder.setOnKeyListener(keyListener);

            }

            break;

            // Reached only when versionInfo is set. The title falls back to the update title
            // resource.
            case 2: {
                // 앱 변조 안내

                String title = AppUtils.isEmpty(versionInfo.getTitle())
                        ? getString(R.string.dialog_update_version_title)
                        : versionInfo.getTitle();

                LogUtil.log(TAG, String.format("versionInfo:[%s]", versionInfo.toString()));

                builder.setTitle(title);
                builder.setMessage(R.string.dialog_app_modulation_message);
                builder.setPositiveButton(R.string.dialog_common_confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Confirm and back both open the store URL and finish, so there is no path
                        // to the main screen.
                        AppUtils.openMarket(EvteMex.this, versionInfo.getMkt_url());
                        finish();
                    }
                });

                // 취소불가
                builder.setCancelable(false);
                keyListener = new DialogInterface.OnKeyListener() {

                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.dismiss();
                            AppUtils.openMarket(EvteMex.this, versionInfo.getMkt_url());
                            finish();
                        }

                        return true;
                    }
                };

                builder.setOnKeyListener(keyListener);
            }

            break;
        }//end of switch

        return builder.create();
    }


    /**
     * 설정 정보 요청
     */
    private void requestConfig() {
        // A call made while a request is pending is dropped.
        if (!requesting) {
            requesting = true;
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("android_app_version", "" + Defines.getVersionCode());
            params.put("android_app_hash", AppUtils.getAppHash(this));
            // The fixed size stays only when the real size lookup throws NameNotFoundException;
            // otherwise the put in the try block overwrites it.
            params.put("android_app_size", "1000");
            params.put("reg_key", GCMConstants.getProjectToken(this));

            try {
                params.put("android_app_size", "" + AppUtils.getAppSize(EvteMex.this, EvteMex.this.getPackageName()));
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "package name not found exception[" + e.getMessage() + "]");
            }

            String reqUrl = Defines.getAppCheckJsonUrl();
            LogUtil.logRequest(TAG, String.format("params:[%s], reqUrl:[%s]", params, reqUrl));

            ApiRequest<ConfiguationInfo> request = new ApiRequest<ConfiguationInfo>(Request.Method.GET, reqUrl, ConfiguationInfo.class, null, params, new Response.Listener<ConfiguationInfo>() {
                @Override
                public void onResponse(ConfiguationInfo response) {
                    requesting = false;
                    // A null response leaves every stored value unchanged, but the theme and
                    // inspection steps below still run.
                    if (response != null) {
                        try {
                            // Gson re-serializes the parsed object, so Defines.jsonConfig holds a
                            // JSONObject form of the whole response.
                            Defines.jsonConfig = new JSONObject(new Gson().toJson(response));
                        } catch (JSONException e) {
                            Log.e(TAG, "config json: " + e.getMessage());
                        }

                        if (response.getPush() != null) {
                            // Overwriting baseUrl means the later checkServerConnection GET
                            // targets the push URL from this response.
                            Defines.baseUrl = response.getPush().getUrl();
                            Defines.pushRegisterPath = response.getPush().getInit();
                            Defines.pushUpdatePath = response.getPush().getUpdate();
                            Defines.pushYnPath = response.getPush().getPush_yn();
                        }

                        if (response.getLanding() != null) {
                            response.getLanding().getPromotion();
                            response.getLanding().getMypage();
                            response.getLanding().getCounsel();
                        }

                        if (response.getInspection() != null) {
                            inspectionInfo = response.getInspection();

                        } else {
                            // Flag N keeps inspect mode off when the server sends no inspection
                            // block.
                            inspectionInfo = new InspectionInfoData("", "", "", "", "N", "", "");
                        }

                        LogUtil.log(TAG, String.format("response:[%s]", response));
                        // Without a version block, a default VersionInfoData is stored, so
                        // versionInfo is non-null after any non-null response.
                        if (response.getVersion_android() != null) {
                            versionInfo = response.getVersion_android();
                            LogUtil.log(TAG, String.format("mVersionInfo:[%s]", versionInfo.toString()));

                        } else {
                            // versionInfo 기본 생성
                            versionInfo = new VersionInfoData("", "", 0, 0, "");
                        }

                        // except domain
                        if (response.getSubwindow_except_domain() != null) {
                            exceptDomain = response.getSubwindow_except_domain();

                        } else {
                            // except domain 기본값 생성
                            exceptDomain = new ExceptDomain("0", "");
                        }
                    }

                    // 테마 정보 체크
                    int currentTheme = PreferenceHelper.getInstance().getInt(PriviaApp.getContext(), "Theme.current", 0);
                    // The theme preference defaults to 0 and is applied before any dialog or the
                    // main screen appears.
                    PriviaApp.setCurrentTheme(currentTheme);
                    c.g.a.a_2.a();

                    // inspectionInfo is null only when no config has been stored in this process
                    // yet; inspect mode then stays off.
                    boolean isInspectMode = false;
                    if (inspectionInfo != null) {
                        // Inspection mode needs the flag on and the start/end window around now.
                        isInspectMode = inspectionInfo.getInp_yn().equalsIgnoreCase("Y")
                                && isWithinPeriod(inspectionInfo.getStart_date(), inspectionInfo.getEnd_date());
                    }

                    // The dialog is posted through a Handler on the current looper, so it is built
                    // after this listener returns. Its confirm or back then finishes the activity.
                    if (isInspectMode) {
                        // 점검모드 표시
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                dialog = createDialog(0);
                                showCurrentDialog();
                            }
                        });

                    } else {
                        // requesting was already cleared at the top of this listener, so
                        // checkDomainVersion's guard passes.
                        checkDomainVersion();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A config failure skips the hash and domain steps and goes straight to the
                    // reachability check.
                    requesting = false;
                    Log.e(TAG, "Config onErrorResponse: !!!!" + error.getMessage());
                    checkServerConnection();
                }
            });
            requestQueue.add(request);
        }
    }


    /**
     * 앱 해시 확인 후 예외 도메인 버전 비교
     */
    private void checkDomainVersion() {
        if (!requesting) {
            requesting = true;

            String reqUrl = Defines.getAppCheckUrl();
            HashMap<String, String> params = new HashMap<String, String>();
            // Only the app hash is sent. In release builds, a body of exactly "true" sets
            // hasError.
            params.put("android_app_hash", AppUtils.getAppHash(this));
            LogUtil.logRequest(TAG, String.format("params:[%s], reqUrl:[%s]", params, reqUrl));

            ApiRequest<String> request = new ApiRequest<String>(Request.Method.POST, reqUrl, String.class, null, params, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    requesting = false;
                    if (Defines.isDebugBuild()) {
                        hasError = true;
                    } else {
                        hasError = response.equals("true");
                    }

                    int savedDomainVersion = AppUtils.getSavedInt(EvteMex.this, "domain_version");
                    int domainVersion = Integer.valueOf(exceptDomain.getVer());
                    // The list is fetched only when the server's domain version is newer; for
                    // example, saved 3 with server 4 fetches it, while saved 4 with server 4 does
                    // not.
                    if (savedDomainVersion < domainVersion) requestExceptDomains();
                    else {
                        // Version 0 means there is no server list, so the stored list is replaced
                        // with only the built-in domain.
                        if (domainVersion == 0) {
                            ArrayList<String> list = new ArrayList<String>();
                            list.add(0, ".tripapp.example");
                            AppUtils.saveStringList(EvteMex.this, "domain_list", list);
                        }
                        checkServerConnection();
                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    requesting = false;
                    Log.e(TAG, "Config onErrorResponse: !!!!" + error.getMessage());
                    checkServerConnection();
                }
            });

            requestQueue.add(request);
        }
    }


    /**
     * 예외 도메인 목록 요청
     */
    private void requestExceptDomains() {
        if (!requesting) {
            requesting = true;

            // The URL comes from the config response's except-domain block, and no parameters are
            // sent.
            String reqUrl = exceptDomain.getUrl();
            HashMap<String, String> params = new HashMap<String, String>();
            LogUtil.logRequest(TAG, String.format("params:[%s], reqUrl:[%s]", params, reqUrl));

            ApiRequest<ExceptDomainList> request = new ApiRequest<ExceptDomainList>(Request.Method.GET, reqUrl, ExceptDomainList.class, null, params, new Response.Listener<ExceptDomainList>() {
                @Override
                public void onResponse(ExceptDomainList response) {
                    requesting = false;
                    // The version is saved only on success, so after a failure the next launch
                    // still sees the older saved value and fetches again.
                    AppUtils.saveString(EvteMex.this, "domain_version", exceptDomain.getVer());

                    // The built-in domain is inserted at index 0, ahead of the server's entries,
                    // before the list is saved.
                    response.getExcept_domain().add(0, ".tripapp.example");
                    AppUtils.saveStringList(EvteMex.this, "domain_list", response.getExcept_domain());
                    AppUtils.saveStringList(EvteMex.this, "domain_back_list", response.getBackbutton_domain());
                    checkServerConnection();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    requesting = false;
                    Log.e(TAG, "Config onErrorResponse: !!!!" + error.getMessage());
                    checkServerConnection();
                }
            });
            requestQueue.add(request);
        }
    }


    /**
     * 메인 액티비티를 실행한다.
     */
    public void startMainActivity(String pushAgreeYn) {
        LogUtil.log(TAG, "startMainActivity()" + "###");

        // Copying the launch intent forwards its extras and data to WebViewActivity; only the push
        // extra is removed.
        Intent src = getIntent();
        if (src != null) {
            intent = new Intent(src);
        } else {
            intent = new Intent();
        }

        intent.removeExtra("push");
        intent.setClass(EvteMex.this, WebViewActivity.class);

        // If WebViewActivity is already in the task, the activities above it are cleared rather
        // than a second copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // 푸시 수신 동의 여부 전달
        intent.putExtra("push_recv_agree_yn", pushAgreeYn);

        // Intro URL 추가
        String introUrl = "";
        // An empty string is sent when no intro URL is known, so the INTRO_URL extra is always
        // present.
        if (inspectionInfo != null && inspectionInfo.getIntro_url() != null) {
            introUrl = inspectionInfo.getIntro_url();
        }
        intent.putExtra("INTRO_URL", introUrl);

        StartupHelper.prepare();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears every notification this app has posted before the main screen opens.
        notificationManager.cancelAll();

        startActivity(intent);

        // 이 액티비티는 종료한다.
        finish();

        // Called after finish with 0, 0 to suppress the transition animation.
        overridePendingTransition(0, 0);
    }//end of startMainActivity()


}
