/*
 * Shows two checkboxes, one for push notifications and one for ad-notification consent, and keeps
 * them in step with stored preferences, the device notification state and a push server. onCreate
 * wires the title bar and checkboxes, takes the shared Volley queue and fetches the server's
 * settings, or registers the device first when no registration token is known. A click on the ad
 * box, or a device state found changed on resume, posts a single-field update through
 * sendPushSetting. Its listeners save the checked state on success and reload the stored values on
 * failure. The requestPending flag is shared by every request path: each request method returns
 * without sending while it is set, and every listener clears it.
 */
package com.evtemex.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.fingerpush.android.FingerPushManager;
import com.fingerpush.android.GCMConstants;
import com.fingerpush.android.NetworkUtility;
import com.evtemex.Defines;
import com.evtemex.LogUtil;
import com.evtemex.R;
import com.evtemex.TitleBar;
import com.evtemex.common.PriviaApp;
import com.evtemex.common.EventTracker;
import com.evtemex.common.PreferenceHelper;
import com.evtemex.common.AppManager;
import com.evtemex.net.ApiRequest;
import com.evtemex.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PreferenceActivity extends Activity implements View.OnClickListener, TitleBar.TitleBarListener {

	/**
	 * Log tag, also read by the anonymous listeners as PreferenceActivity.logTag.
	 */
	protected static final String logTag = PreferenceActivity.class.getSimpleName();

	/**
	 * Bound in onCreate and nulled in onDestroy; listeners test them for null because a response
	 * can arrive after the screen is destroyed.
	 */
	private CheckBox alarmCheckBox = null;
    private CheckBox adAlarmCheckBox = null;
    /**
     * Stored push flag read in refreshSettings and compared with the device notification state to
     * decide whether to post an update.
     */
    private boolean alarmEnabled = true;
    private boolean adAlarmAgreed = true;

	/**
	 * Set when a request is queued and cleared by its response or error listener, so at most one
	 * request from this screen is outstanding.
	 */
	private boolean requestPending = false;

	/**
	 * Shared queue from AppManager, assigned in initRequestQueue; every request method adds to it,
	 * so initRequestQueue must run first, as onCreate does.
	 */
	private RequestQueue requestQueue = null;

	private TitleBar titleBar;

	/**
	 * Exists only when useProgress is true at initRequestQueue time; showProgress and
	 * dismissProgress check both the flag and the dialog before acting.
	 */
	private Dialog progressDialog = null;
	private boolean useProgress = false;

	/**
	 * Latest dialog from showAlert, replaced on each call and dismissed in onDestroy.
	 */
	private AlertDialog alertDialog = null;

	/**
	 * One toast reused for every message, so repeated errors update it rather than stacking new
	 * ones.
	 */
	private Toast toast = null;

	/**
	 * Id of the checkbox last clicked, set in onClick; the settings listeners branch on it to
	 * choose which stored key to save or restore, and before any click it holds 0, which sends
	 * them to the branch that restores both boxes.
	 */
	private int selectedButtonId;

    //#########################################################################
    //# create an AlertDialogs
    //#########################################################################
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private AlertDialog createAlertDialog(String title, String message) {

        // The two-argument builder with a theme needs API 11, which is why the method carries the
        // TargetApi annotation.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

        // An empty title falls back to the app name, so every dialog has a title.
        builder.setTitle(AppUtils.isEmpty(title) ? getString(R.string.app_name) : title);

        // The message is set only when non-empty, leaving a title-only dialog otherwise.
        if (!AppUtils.isEmpty(message))
            builder.setMessage(message);

        return builder.create();
    }

	/**
	 * send push setting's !
	 *
	 * @param type [ 0 : main setting , 1 : ad agree setting]
	 * @param val setting's value
	 */
	private void sendPushSetting(final int type, String val) {

		//show progress
		showProgress();

		// Nothing is posted while another request is pending or before a registration token is
		// known.
		if (!requestPending && !AppUtils.isEmpty(PriviaApp.registrationToken)) {

			requestPending = true;
			String tempUrl = null;
			String key = null;

			StringBuilder urlBuilder = new StringBuilder();
			Map<String, String> params = new HashMap<String, String>();
			params.put("reg_key", PriviaApp.registrationToken);
			params.put("member_id", Defines.memberId);

			// Type 0 maps to push_yn and any other type to push_recv_agree_yn; for example
			// sendPushSetting(1, v) from the ad checkbox posts reg_key, member_id and
			// push_recv_agree_yn.
			if (type == 0) {
				key = "push_yn";
			} else {
				key = "push_recv_agree_yn";
			}

			params.put(key, val);

			urlBuilder.append(Defines.baseUrl);
			urlBuilder.append(Defines.pushUpdatePath);
			tempUrl = urlBuilder.toString();

			// Success goes to createSettingsListener and failure to createSettingsErrorListener;
			// both clear requestPending and dismiss progress.
			ApiRequest request = new ApiRequest(Request.Method.POST, tempUrl, params, createSettingsListener(),
					createSettingsErrorListener());

			requestQueue.add(request);

		}
	}

	/**
	 * The dialog is shown before the lookups because its title and message views are built only
	 * when it is shown.
	 */
	private void showCenteredDialog(AlertDialog dialog) {

		dialog.show();

		// The platform's internal alertTitle id is resolved by name at runtime; the null check
		// covers themes where no such view exists.
		TextView txtTitle = (TextView) dialog.findViewById(this.getResources().getIdentifier("alertTitle", "", "android"));
		if (txtTitle != null)
			txtTitle.setGravity(Gravity.CENTER);

		TextView txtMessage = (TextView) dialog.findViewById(android.R.id.message);
		if (txtMessage != null)
			txtMessage.setGravity(Gravity.CENTER);

	}

	/**
	 * Show toast message
	 */
	private void showToast(String message) {

		// Posted to the UI thread so the Volley listeners, or any other caller, can use it.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// Created once with the first message; later calls only replace the text before
				// showing.
				if (toast == null)
					toast = Toast.makeText(PreferenceActivity.this, message, Toast.LENGTH_SHORT);

				toast.setText(message);
				toast.show();
			}

		});
	}

	/**
	 * show an alert !
	 * 1 : Notification Restrict notice
	 * 2 : Promotion alarms are agreed (confirmed system dates)
	 * 3 : Promotion alarms are not agreed (system date confirmation)
	 *
	 * @param date
	 * @param type [ 1 : enabled device setting ]
	 */
	private void showAlert(String date, final int type) {

		String dialogTitle = "";
		String dialogMessage = "";

		Resources res = getResources();

		// Type 1 is the device-notification notice; types 2 and 3 share the second title and
		// differ only in the message resource passed with the date, which comes from the server's
		// TODAY_DATE.
		switch (type) {

			case 1:

			{
				dialogTitle = res.getString(R.string.dialog_settings_alert_title1);
				dialogMessage = String.format(dialogMessage, res.getString(R.string.dialog_settings_alert_message1));
			}
			break;

			case 2:
			{
				dialogTitle = res.getString(R.string.dialog_settings_alert_title2);

				dialogMessage = String.format(dialogMessage,
						date,
						res.getString(R.string.dialog_settings_alert_message2),
						res.getString(R.string.dialog_settings_alert_message_share));
			}
			break;
			case 3:
	        {
		        dialogTitle = res.getString(R.string.dialog_settings_alert_title2);

		        dialogMessage = String.format(dialogMessage,
				        date,
				        res.getString(R.string.dialog_settings_alert_message3),
				        res.getString(R.string.dialog_settings_alert_message_share));
	        }
			break;
		}

		// Kept in the field so onDestroy can dismiss it if the screen closes while it is showing.
		alertDialog = this.createAlertDialog(dialogTitle, dialogMessage);

		// Type 1 offers a settings button and a confirm button; confirming or cancelling re-reads
		// the device state so the push checkbox matches it, and the settings path is resynced by
		// refreshSettings when onResume runs again.
		if (type == 1) {

			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, this.getResources().getString(R.string.dialog_common_setting),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int pos) {

							// open the device settings
							AppUtils.openSettings(null, PreferenceActivity.this);
						}
					});

			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, this.getResources().getString(R.string.dialog_common_confirm),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int pos) {

							// reflect the current device notification setting
							alarmCheckBox.setChecked(AppUtils.isNotificationEnabled(getApplicationContext(), "evtemex"));
						}
					});

			alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					// reflect the current device notification setting
					alarmCheckBox.setChecked(AppUtils.isNotificationEnabled(getApplicationContext(), "evtemex"));
				}
			});

		} else {

			// Types 2 and 3 get only a confirm button.
			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, this.getResources().getString(R.string.dialog_common_confirm),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							// After agreeing to ad notifications (type 2) with device
							// notifications off, the dialog is replaced by the type 1 notice so
							// the user can turn them on from there.
							if (type == 2) {

								if(!AppUtils.isNotificationEnabled(getApplicationContext(), "evtemex")){

									dialog.dismiss();
									showAlert( "", 1);

								}

							}else{
								dialog.dismiss();
							}
						}
					});

		}

		showCenteredDialog(alertDialog);

	}

    //#########################################################################
    //# load preference method
    //#########################################################################
    private boolean loadBoolean(String key, boolean defaultValue) {

        // Reads through PreferenceHelper with the application context; this screen uses only the
        // keys Alarm.broadcast and Alarm.addvertisement.broadcast.agree.
        return PreferenceHelper.getInstance().getBoolean(getApplicationContext(), key, defaultValue);
    }

	/**
	 * error listener
	 */
	private Response.ErrorListener createSettingsErrorListener() {

		// Undoes the click on failure by resetting the clicked box to its stored value; for
		// example, unchecking the ad box and then getting a network error re-checks it if storage
		// still holds true.
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				Log.e(logTag, "onErrorResponse arg : error : " + error);

				showToast(getString(R.string.request_error));

				if (selectedButtonId == R.id.use_alarm_btn) {
					if (alarmCheckBox != null)
						alarmCheckBox.setChecked(loadBoolean("Alarm.broadcast", false));
				} else if (selectedButtonId == R.id.use_ad_alarm_agree_btn) {
					if (adAlarmCheckBox != null)
						adAlarmCheckBox.setChecked(loadBoolean("Alarm.addvertisement.broadcast.agree", false));
				} else {

					if (alarmCheckBox != null)
						alarmCheckBox.setChecked(loadBoolean("Alarm.broadcast", false));
					if (adAlarmCheckBox != null)
						adAlarmCheckBox.setChecked(loadBoolean("Alarm.addvertisement.broadcast.agree", false));

				}

				// Cleared so the next click or resume can send again.
				requestPending = false;

				//dismiss progress
				dismissProgress();

			}
		};
	}

	/**
	 * Sends the device's push settings to the server.
	 *
	 * @param pushSetting
	 * @param adPushSetting
	 */
	private void sendDeviceSettings(String pushSetting, String adPushSetting) {

		// Same guard as sendPushSetting: nothing is sent while a request is pending or without a
		// token.
		if (!requestPending && !AppUtils.isEmpty(PriviaApp.registrationToken)) {

			requestPending = true;
			String tempUrl = null;

			StringBuilder urlBuilder = new StringBuilder();
			Map<String, String> params = new HashMap<String, String>();
			params.put("reg_key", PriviaApp.registrationToken);
			params.put("member_id", Defines.memberId);
			// Unlike sendPushSetting, this posts device and app versions together with both flags,
			// to the register path.
			params.put("device_version", Defines.getOsVersion());
			params.put("app_version", Defines.getVersionName(PriviaApp.getContext()));
			params.put("push_yn", pushSetting);
			params.put("push_recv_agree_yn", adPushSetting);
			params.put("device_type", "");
			params.put("deleted", "");

			urlBuilder.append(Defines.baseUrl);
			urlBuilder.append(Defines.pushRegisterPath);
			tempUrl = urlBuilder.toString();

			// These listeners only clear the flag and log; checkboxes and stored values are not
			// touched.
			ApiRequest request = new ApiRequest(Request.Method.POST, tempUrl, params, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {

					requestPending = false;

					LogUtil.d(PreferenceActivity.logTag, "onResponse: " + response.toString());
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {

					requestPending = false;

					LogUtil.d(PreferenceActivity.logTag, "onErrorResponse: " + error.getMessage());
				}
			});

			requestQueue.add(request);
		}
	}

    //#########################################################################
    //# save preference method
    //#########################################################################
    private void saveBoolean(String key, boolean value) {

        // Writes through PreferenceHelper; callers save only after the server confirms or when
        // mirroring the device state.
        PreferenceHelper.getInstance().putBoolean(getApplicationContext(), key, value);
    }

	/**
	 * Listener for the server response to a push setting update.
	 */
	private Response.Listener<JSONObject> createSettingsListener() {

		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {

				LogUtil.d(logTag, "onResponse arg : response : " + response);

				String result = null;
				String updateDate = null;

				try {

					// getString throws JSONException when RESULT or TODAY_DATE is absent, which
					// skips both branches; requestPending and progress are still handled after the
					// catch.
					result = response.getString("RESULT");
					updateDate = response.getString("TODAY_DATE");

					// The boxes are null once the screen is destroyed.
					if ("success".equalsIgnoreCase(result) && alarmCheckBox != null && adAlarmCheckBox != null) {
						LogUtil.d(logTag, "request success!!!!");

						// On success the clicked box's current checked state becomes the stored
						// value and is mirrored into PriviaApp.
						if (selectedButtonId == R.id.use_alarm_btn) {
							saveBoolean("Alarm.broadcast", alarmCheckBox.isChecked());
							PriviaApp.setPushEnabled(alarmCheckBox.isChecked());


						} else if (selectedButtonId == R.id.use_ad_alarm_agree_btn) {
							saveBoolean("Alarm.addvertisement.broadcast.agree", adAlarmCheckBox.isChecked());
							PriviaApp.setAdAgreed(adAlarmCheckBox.isChecked());

							// Consent changes also show a dialog with the server date: type 2 when
							// agreeing, type 3 when withdrawing.
							if (adAlarmCheckBox.isChecked()) {

								showAlert(updateDate, 2);

							} else {

								showAlert(updateDate, 3);
							}

						} else {
							// restore both checkboxes from the stored settings

							alarmCheckBox.setChecked(loadBoolean("Alarm.broadcast", false));
							adAlarmCheckBox.setChecked(loadBoolean("Alarm.addvertisement.broadcast.agree", false));

						}

					} else {

						// A non-success result restores both boxes from storage, discarding the
						// click.
						if (alarmCheckBox != null)
							alarmCheckBox.setChecked(loadBoolean("Alarm.broadcast", false));

						if (adAlarmCheckBox != null)
							adAlarmCheckBox.setChecked(loadBoolean("Alarm.addvertisement.broadcast.agree", false));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Placed after the try so it runs even when parsing fails.
				requestPending = false;

				//dismiss progress
				dismissProgress();
			}
		};
	}

	/**
	 * dismiss progress
	 */
	private void dismissProgress() {

		// Does nothing unless progress is enabled and the dialog exists and is showing.
		if (useProgress) {
			if (progressDialog != null) {
				if (progressDialog.isShowing())
					progressDialog.dismiss();
			}
		}
	}

	private Response.ErrorListener createErrorListener() {

		// Error path for fetchPushSettings: restores both boxes from storage; it shows no
		// progress, so it dismisses none.
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(logTag, "onErrorResponse arg : error : " + error);

				requestPending = false;

				showToast(getString(R.string.request_error));

				if (alarmCheckBox != null)
					alarmCheckBox.setChecked(loadBoolean("Alarm.broadcast", false));

				if (adAlarmCheckBox != null)
					adAlarmCheckBox.setChecked(loadBoolean("Alarm.addvertisement.broadcast.agree", false));
			}
		};
	}

	/**
	 * init request queue !
	 */
	private void initRequestQueue() {

		// Progress dialog creation depends on useProgress, so that flag must be set before this
		// call.
		requestQueue = AppManager.getRequestQueue();

		if (useProgress)
			progressDialog = AppUtils.createProgressDialog(this);
	}

	/**
	 * Fingerpush register !
	 */
	private void registerDevice() {

		// Registers the device with the push SDK; on completion, or on error code 504, the token
		// is taken from the SDK only when a user id is stored, and then both flags are posted
		// through sendDeviceSettings, which still sends nothing if the token is empty.
		FingerPushManager.getInstance(getApplicationContext())
						 .setDevice(new NetworkUtility.ObjectListener() {

							 @Override
							 public void onComplete(String code, String message, JSONObject jsonObject) {

								 if (!AppUtils.isEmpty(PreferenceHelper.getInstance()
										 .getString(getApplicationContext(),
												 "Preference.Login.User.Id", ""))) {
									 PriviaApp.registrationToken = GCMConstants.getProjectToken(getApplicationContext());
								 }

								 String pushSetting = "";

								 if (AppUtils.isNotificationEnabled(getApplicationContext(), "evtemex")) {
									 pushSetting = "";
								 }

								 String adPushSetting = "";

								 if (!loadBoolean("Alarm.addvertisement.broadcast.agree", false)) {
									 adPushSetting = "";
								 }

								 sendDeviceSettings(pushSetting, adPushSetting);
							 }

							 @Override
							 public void onError(String code, String message) {

								 // Only code 504 continues to the post; every other error code
								 // ends here without a request.
								 if (code.equals("504")) {

									 if (!AppUtils.isEmpty(PreferenceHelper.getInstance()
											 .getString(getApplicationContext(), "Preference.Login.User.Id", ""))) {
										 PriviaApp.registrationToken = GCMConstants.getProjectToken(getApplicationContext());
									 }

									 String pushSetting = "";
									 if (AppUtils.isNotificationEnabled(getApplicationContext(), "evtemex")) {
										 pushSetting = "";
									 }

									 String adPushSetting = "";
									 if (!loadBoolean("Alarm.addvertisement.broadcast.agree", false)) {
										 adPushSetting = "";
									 }

									 sendDeviceSettings(pushSetting, adPushSetting);
								 }
							 }
						 });
	}

	/**
	 * show progress
	 */
	private void showProgress() {

		// Shows nothing unless progress is enabled and the dialog exists, and never opens a second
		// one while showing.
		if (useProgress) {

			if (progressDialog != null) {

				if (!progressDialog.isShowing())
					progressDialog.show();
			}
		}
	}

	/**
	 * With a token it fetches the current flags from the server; without one it registers the
	 * device instead and fetches nothing this time.
	 */
	private void fetchPushSettings() {

		//fetch push settings !
		if (!AppUtils.isEmpty(PriviaApp.registrationToken)) {

			if (!requestPending) {

				requestPending = true;

				String temp = null;

				StringBuilder urlBuilder = new StringBuilder();
				urlBuilder.append(Defines.baseUrl);
				urlBuilder.append(Defines.pushYnPath);
				Map<String, String> params = new HashMap<String, String>();
				params.put("reg_key", PriviaApp.registrationToken);
				params.put("member_id", Defines.memberId);

				temp = urlBuilder.toString();

				// Failures go to createErrorListener, which restores both boxes from storage.
				ApiRequest request = new ApiRequest(Request.Method.POST, temp, params, createFetchListener(), createErrorListener());

				requestQueue.add(request);

			}

		} else {

			registerDevice();

		}
	}

	/**
	 * Create the Listener for Server response management at the time of the device-specific push settings information call from the server
	 */
	private Response.Listener<JSONObject> createFetchListener() {

		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {

				LogUtil.d(logTag, "onResponse arg : response : " + response);

				String result = null;
				String pushYN = null;
				String adPushYN = null;

				// Cleared before parsing so a JSONException cannot leave later requests blocked.
				requestPending = false;

				try {

					// A missing RESULT becomes FAIL, which routes to the branch that restores both
					// boxes from storage.
					if (response.has("RESULT")) {
						result = response.getString("RESULT");
					} else {
						result = "FAIL";
					}

					if (response.has("PUSH_YN")) {
						pushYN = response.getString("PUSH_YN");
					} else {
						pushYN = "";
					}

					if (response.has("PUSH_RECV_AGREE_YN")) {
						adPushYN = response.getString("PUSH_RECV_AGREE_YN");
					} else {
						adPushYN = "";
					}

					if ("success".equalsIgnoreCase(result)) {
						LogUtil.d(logTag, "response : " + response);

						LogUtil.d(logTag,"useAlarmBtn : " + alarmCheckBox);

						// On success the server's push flag is written to the box, to storage and
						// to PriviaApp together.
						if (alarmCheckBox != null) {
							alarmCheckBox.setChecked("".equals(pushYN));

							saveBoolean("Alarm.broadcast", "".equals(pushYN));
							PriviaApp.setPushEnabled("".equals(pushYN));
						}

						if (adAlarmCheckBox != null) {

							// The ad box is changed only when the server sent a value, but storage
							// and PriviaApp are written either way.
							if (!AppUtils.isEmpty(adPushYN)) {
								adAlarmCheckBox.setChecked("".equals(adPushYN));
							}

							saveBoolean("Alarm.addvertisement.broadcast.agree", "".equals(adPushYN));
							PriviaApp.setAdAgreed("".equals(adPushYN));
						}
					} else {

						LogUtil.d(logTag, "\uc11c\ubc84 \ubc18\uc601\uc5d0 \uc2e4\ud328 \ud588\uc2b5\ub2c8\ub2e4.!!!");

						// A non-success result leaves storage as it was and resets both boxes from
						// it.
						if (alarmCheckBox != null)
							alarmCheckBox.setChecked(loadBoolean("Alarm.broadcast", false));

						if (adAlarmCheckBox != null)
							adAlarmCheckBox.setChecked(loadBoolean("Alarm.addvertisement.broadcast.agree", false));

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * Runs on every onResume; the push box follows the device notification state rather than
	 * storage, while the ad box follows stored consent.
	 */
	public void refreshSettings() {

		// alarm setting!
		alarmEnabled = loadBoolean("Alarm.broadcast", true);
		adAlarmAgreed = loadBoolean("Alarm.addvertisement.broadcast.agree", false);

		Context context = this.getApplicationContext();

		LogUtil.d(logTag, String.format("onResume device alarm settings!!!!:%s", AppUtils.isNotificationEnabled(context, "evtemex")));

		boolean deviceSettings = AppUtils.isNotificationEnabled(context, "evtemex");

		alarmCheckBox.setChecked(deviceSettings);
		adAlarmCheckBox.setChecked(adAlarmAgreed);

		// Saved before the comparison below, which uses the value read earlier; for example,
		// stored true and device off saves false and posts once, and the next resume finds false
		// equal to false and posts nothing.
		saveBoolean("Alarm.broadcast", deviceSettings);

		if (alarmEnabled != deviceSettings) {
			String val = "";
			if (deviceSettings) {
				val = "";
			} else {
				val = "";
			}

			sendPushSetting(0, val);

		}
	}

	@Override
	public void onResult(int requestCode, Object obj) {

		// The right title button closes the screen; other codes are ignored.
		switch (requestCode) {

			case TitleBar.RIGHT_BUTTON:
				this.finish();
				break;
		}
	}


	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onClick(View v) {

		// The cast holds because onCreate registers this listener only on the two checkboxes.
		CheckBox cb = (CheckBox) v;

		switch (v.getId()) {

			case R.id.use_alarm_btn:
			case R.id.use_ad_alarm_agree_btn:

				// Recorded so the response listeners know which box's key to save or restore.
				selectedButtonId = v.getId();

				//settings / advertisement !
				if (v.getId() == R.id.use_alarm_btn) {

					// The push box posts nothing itself; it shows the notice that points to device
					// settings, and the box is resynced from the device state when the notice
					// closes or the screen resumes.
					showAlert("", 1);

				} else {

					String typeStr = "";
					if (cb.isChecked()) {
						typeStr = "";
					} else {
						// off !
						typeStr = "";
					}

					// The ad box posts its new state as a type 1 update, and
					// createSettingsListener saves it only once the server reports success.
					sendPushSetting(1, typeStr);
				}

				break;

		}

		//send event status!
		EventTracker.sendEvent("",cb.isChecked());

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The custom title feature has to be requested before setContentView, or the window
		// rejects it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.preference_view);

		// create titlebar
		TitleBar.setCustomTitle(this, R.layout.title_common);

		titleBar = new TitleBar(this);
		titleBar.attach(this);
		titleBar.setTitle(R.string.pref_main);
		titleBar.setRightButton(R.drawable.title_button_confirm);
		titleBar.setListener(this);

		alarmCheckBox = (CheckBox) findViewById(R.id.use_alarm_btn);
		adAlarmCheckBox = (CheckBox) findViewById(R.id.use_ad_alarm_agree_btn);

		alarmCheckBox.setOnClickListener(this);
		adAlarmCheckBox.setOnClickListener(this);


		// remove the user id extra
		Intent intent = getIntent();

		intent.getStringExtra("userid");
		// The userid extra is removed from the launching intent.
		intent.removeExtra("userid");

		// Set app version
		TextView versionText = (TextView) findViewById(R.id.txtVersionName);
		// Shows the app version name in the version label.
		versionText.setText("" + Defines.getVersionName(this));

		// create request Queue
		initRequestQueue();
		// initRequestQueue must run first because the fetch adds its request to requestQueue.
		fetchPushSettings();

		// The SDK's device info and app report are only logged; their results do not change any
		// state here.
		PriviaApp.pushApi.getDeviceInfo(new NetworkUtility.ObjectListener() {
			@Override
			public void onComplete(String code, String message, JSONObject jsonObject) {
				LogUtil.d(logTag, String.format("onComplete: s[%s], s1[%s], jsonObject[%s]",code,message,jsonObject.toString()));
			}

			@Override
			public void onError(String code, String message) {
				LogUtil.d(logTag, String.format("",code,message));
			}
		});

        PriviaApp.pushApi.getAppReport(new NetworkUtility.ObjectListener() {
            @Override
            public void onComplete(String code, String message, JSONObject jsonObject) {
                LogUtil.d(logTag, "onComplete : code : " + code + ", message : " + message + "json : " + jsonObject.toString());
            }

            @Override
            public void onError(String code, String message) {
                LogUtil.d(logTag, "onError : code : " + code + ", message : " + message);
            }
        });

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		c.g.a.a_2.a(findViewById(R.id.preferenceView));

		// The boxes are nulled so listeners that arrive after destruction skip them through their
		// null checks.
		if (alarmCheckBox != null) {
			alarmCheckBox.setOnClickListener(null);
			alarmCheckBox = null;
		}

		if (adAlarmCheckBox != null) {
			adAlarmCheckBox.setOnClickListener(null);
			adAlarmCheckBox = null;
		}

		// Open dialogs are dismissed so none outlives the activity window.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		if (alertDialog != null) {
			alertDialog.dismiss();
			alertDialog = null;
		}

		// GarbageCollector!
		System.gc();

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Resyncs every time the screen returns, for example after the user comes back from the
		// system notification settings.
		refreshSettings();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
