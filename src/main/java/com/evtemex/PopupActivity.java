/*
 * Reads the INTRO_URL extra, shows it next to the HTTPS base URL, and finishes with RESULT_OK and
 * the tapped text in the URL extra.
 */
package com.evtemex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evtemex.activity.base.BaseActivity;

/**
 * Shows two URLs and returns the one the user taps as the result.
 *
 */
public class PopupActivity extends BaseActivity implements View.OnClickListener
{
	TextView urlText1;
	TextView urlText2;

	/**
	 * Stays null when the intent has no extras, leaving the second text empty.
	 */
	String introUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_popup);

		Bundle extras = getIntent().getExtras();
		if (null != extras)
		{
			introUrl = extras.getString("INTRO_URL");
		}
		// Must come after reading the extras, because initViews puts introUrl on screen.
		initViews();
	}

	/**
	 * 
	 * Binds the two URL views.
	 * 
	 */
	void initViews()
	{
		urlText1 = (TextView) findViewById(R.id.tv_url1);
		urlText2 = (TextView) findViewById(R.id.tv_url2);

		urlText1.setText(Defines.getHttpsBaseUrl());
		urlText2.setText(introUrl);

		urlText1.setOnClickListener(this);
		urlText2.setOnClickListener(this);
	}

	@Override
	public void onClick(View view)
	{
		// Stays empty for a click from any other view, which still returns RESULT_OK.
		String url = "";
		switch (view.getId())
		{
		case R.id.tv_url1:
			url = urlText1.getText().toString();
			break;
		case R.id.tv_url2:
			url = urlText2.getText().toString();
			break;
		}
		Intent intent = new Intent();
		intent.putExtra("URL", url);
		setResult(RESULT_OK, intent);
		finish();
	}
}
