/*
 * Base activity that gives subclasses a one-button alert dialog builder and a string-resource
 * shortcut, plus a protected dialog field that subclasses may fill.
 */
package com.evtemex.activity.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.evtemex.R;

/**
 * The base of the app's screens.
 */
public class BaseActivity extends Activity {

	protected AlertDialog emulatorDialog;

	/** A dialog with a confirm button. */
	protected AlertDialog createAlertDialog(String title, String message, DialogInterface.OnClickListener listener) {
		// Builds the dialog but doesn't show it; the caller must call show().
		return new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(R.string.dialog_common_confirm, listener)
				.create();
	}

	protected String getResString(int id) {
		return getString(id);
	}
}
