/*
 * Handles a tap in a photo dialog by starting the system camera. The image is written to the
 * fragment's head image URI, and the dialog then closes.
 */
package com.galtaza.babygo;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

final class CameraCaptureListener implements android.view.View.OnClickListener
{
	final DeviceSettingFragment fragment;

	private final AlertDialog dialog;

	CameraCaptureListener(DeviceSettingFragment fragment, AlertDialog dialog) {
	    this.fragment = fragment;
	    this.dialog = dialog;
	  }

	public final void onClick(View view)
	{
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		intent.putExtra("output", this.fragment.headUri);
		// Because it is started from the activity, the result arrives in the activity's
		// onActivityResult with request code 241.
		this.fragment.getActivity().startActivityForResult(intent, 241);
	    this.dialog.dismiss();
	}

}
