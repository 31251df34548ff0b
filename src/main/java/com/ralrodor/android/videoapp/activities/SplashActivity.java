/*
 * Full-screen splash that shows the "splash" root layout and, two seconds after start, opens
 * MainMenuActivity and finishes; back cancels the pending switch and closes the splash instead.
 */
package com.ralrodor.android.videoapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ralrodor.android.common.AppCommons;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity {
	private FrameLayout frameLayout;
	private final SplashActivity activity = this;
	private Timer timer;

	public SplashActivity() {
		// Created once per activity instance; onStart schedules on it and onBackPressed cancels
		// it.
		timer = new Timer();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The window feature must be requested before setContentView, which buildInterface calls
		// next.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		buildInterface();
	}

	@Override
	protected void onDestroy() {
		frameLayout.removeAllViews();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			this.onBackPressed();
			break;
		}
		// Returns true for every key, so only back has an effect and all other keys are swallowed.
		return true;
	}

	@Override
	public void onBackPressed() {
		timer.cancel();
		finish();
	}

	private void buildInterface() {
		frameLayout = AppCommons.getRootLayout(this, "splash");
		setContentView(frameLayout);
	}

	@Override
	protected void onStart() {
		timer.schedule(new MyTimerTask(), 2000);

		super.onStart();
	}

	class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the Timer's own thread 2000 ms after onStart.
			startActivity(new Intent(activity, MainMenuActivity.class));
			finish();
		}
	}
}
