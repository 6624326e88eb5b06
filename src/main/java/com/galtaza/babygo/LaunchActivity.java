package com.galtaza.babygo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: a splash that, after a short delay, opens MainActivity when signed in and the
 * guide otherwise.
 */
public class LaunchActivity extends Activity {
	private final LaunchHandler handler = new LaunchHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launch);
		// After 1.5 s LaunchHandler gets message 1000.
		handler.sendEmptyMessageDelayed(1000, 1500L);
	}

	final void checkLogin() {
		// 1001 leads on when signed in, 1002 otherwise; both go back through the handler.
		handler.sendEmptyMessage(AuthManager.getInstance().isAuthorized() ? 1001 : 1002);
	}

	final void enterMain() {
		startActivity(new Intent(this, MainActivity.class));
		// Finishing keeps Back from returning to the splash.
		finish();
	}

	final void display() {
		startActivity(new Intent(this, GuideActivity.class));
		finish();
	}
}
