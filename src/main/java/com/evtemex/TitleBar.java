package com.evtemex;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * The custom title (title_common): a title text and a right (confirm) button.
 */
public class TitleBar {

	/** The request code the right button reports. */
	public static final int RIGHT_BUTTON = 3;

	public interface TitleBarListener {
		void onResult(int requestCode, Object obj);
	}

	private TextView titleText;
	private ImageButton rightButton;
	private TitleBarListener listener;

	/** Puts the layout in the window's custom title; call after setContentView. */
	public static void setCustomTitle(Activity activity, int layoutId) {
		activity.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, layoutId);
	}

	public TitleBar(Activity activity) {
	}

	public void attach(Activity activity) {
		titleText = (TextView) activity.findViewById(R.id.title_text);
		rightButton = (ImageButton) activity.findViewById(R.id.title_right_button);
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onResult(RIGHT_BUTTON, view);
				}
			}
		});
	}

	public void setTitle(int textId) {
		titleText.setText(textId);
	}

	public void setRightButton(int drawableId) {
		rightButton.setImageResource(drawableId);
		rightButton.setVisibility(View.VISIBLE);
	}

	public void setListener(TitleBarListener listener) {
		this.listener = listener;
	}
}
