/*
 * Shows the splash layout for three seconds, then opens MainTabActivity when the stored tcid is
 * non-empty, or RegisterActivity when it is empty. It then finishes itself, so Back does not
 * return to the splash.
 */
package com.quavora.android.teacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.quavora.android.app.JxtApplication;
import com.quavora.android.teacher.R;
import com.quavora.android.teacher.util.SharePreferenceUtil;

public class WelcomeActivity extends Activity{
	private SharePreferenceUtil spUtil;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		spUtil = JxtApplication.getInstance().getSpUtil();
		handler = new Handler();
		// Delay of 3000 ms; onDestroy removes this same runnable.
		handler.postDelayed(startAct, 3000);
	}

	@Override
	protected void onDestroy() {
		// Leaving during the splash, e.g. with Back, cancels the routing.
		handler.removeCallbacks(startAct);
		super.onDestroy();
	}

	Runnable startAct = new Runnable() {

		@Override
		public void run() {
			if (!TextUtils.isEmpty(spUtil.getTcid())) {
				Intent intent = new Intent(WelcomeActivity.this, MainTabActivity.class);
				startActivity(intent);
			} else {
				startActivity(new Intent(WelcomeActivity.this, RegisterActivity.class));
			}
			WelcomeActivity.this.finish();
		}
	};
}
