/*
 * Wraps another authorization listener. Cancel and failure pass straight through when a wrapped
 * listener is set. Success first makes the user the current account, then derives and stores a
 * user id, and only then notifies the wrapped listener.
 */
package com.galtaza.babygo;

import com.app.util.AppUtils;
import com.baidu.frontia.Frontia;
import com.baidu.frontia.FrontiaUser;
import com.baidu.frontia.api.FrontiaAuthorizationListener.AuthorizationListener;

final class BindAuthListener implements AuthorizationListener
{
	final private AuthorizationListener delegate;
	
	final AuthManager owner;

	BindAuthListener(AuthManager manager, AuthorizationListener listener) {
		owner = manager;
		this.delegate = listener;
	}

	@Override
	public final void onCancel() {
		if (delegate != null) {
			delegate.onCancel();
		}
	}

	@Override
	public final void onFailure(int errorCode, String errorMessage) {
		if (delegate != null) {
			delegate.onFailure(errorCode, errorMessage);
		}
	}

	@Override
	public final void onSuccess(FrontiaUser user) {
		Frontia.setCurrentAccount(user);
		// The id is the user id written twice and then "00"; for example, an id of "ab" gives
		// "abab00". It is kept on the manager and saved under "device_userid".
		owner.userId = new StringBuilder(String.valueOf(user.getId())).append(user.getId()).append("00").toString();
		AppUtils.writePref(owner.context, "device_userid", owner.userId);
		if (delegate != null) {
			delegate.onSuccess(user);
		}
	}
}
