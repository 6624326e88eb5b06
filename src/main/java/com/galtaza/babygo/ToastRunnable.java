/*
 * Runs on the UI thread to show a short toast. It cancels the previous shared toast first, so only
 * the newest message stays on screen.
 */
package com.galtaza.babygo;

import android.app.Activity;
import android.widget.Toast;

final class ToastRunnable implements Runnable
{
	private final Activity activity;
	private final String message;

	ToastRunnable(Activity context, String message)
	{
		this.activity = context;
		this.message = message;
	}

	@Override
	public final void run() {
		if (ToastUtil.toast != null) {
			ToastUtil.toast.cancel();
			ToastUtil.toast = null;
		}

		ToastUtil.toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
		ToastUtil.toast.show();
	}
}
