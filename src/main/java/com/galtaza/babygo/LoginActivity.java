/*
 * The login button hands this activity to AuthManager.authorize as both the calling context and
 * the listener, so the outcome comes back through onSuccess, onFailure or onCancel; a cancel does
 * nothing and leaves the page open for another try.
 */
package com.galtaza.babygo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.baidu.frontia.FrontiaUser;
import com.baidu.frontia.api.FrontiaAuthorizationListener.AuthorizationListener;

/**
 * Sign-in page reached from the guide. Success opens MainActivity; a failure shows its message and
 * stays.
 */
public class LoginActivity extends Activity implements View.OnClickListener, AuthorizationListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		findViewById(R.id.login_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		AuthManager.getInstance().authorize(this, this);
	}

	@Override
	public void onSuccess(FrontiaUser user) {
		startActivity(new Intent(this, MainActivity.class));
		// Finishing takes the sign-in page off the back stack, so Back from MainActivity does not
		// return here.
		finish();
	}

	@Override
	public void onFailure(int errorCode, String errorMessage) {
		ToastUtil.showToast(this, errorMessage);
	}

	@Override
	public void onCancel() {
	}
}
