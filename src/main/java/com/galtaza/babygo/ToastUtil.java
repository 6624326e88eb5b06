/*
 * Small UI helpers: dp-to-pixel conversion and dismissing a shared dialog. They also show toasts
 * from any thread by posting a ToastRunnable to the activity's UI thread, which keeps one toast at
 * a time in the shared toast field.
 */
package com.galtaza.babygo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public final class ToastUtil
{
	private static Dialog dialog;

	static Toast toast = null;
	private static String hexDigits = "0123456789ABCDEF";
	
	public static int dipToPx(Context context, float dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel; for example, 3 dp at density
		// 1.5 is 4.5, which becomes 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
	
	public static final void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	public static final void showToast(Activity context, final String message) {
    	Log.d("sdkDemo", message);
    	context.runOnUiThread(new ToastRunnable(context, message));
    }
}
