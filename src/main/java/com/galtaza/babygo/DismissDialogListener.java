/*
 * Dialog button handler for the settings fragment; a click just dismisses the dialog it was
 * attached to.
 */
package com.galtaza.babygo;

import android.content.DialogInterface;

final class DismissDialogListener implements android.content.DialogInterface.OnClickListener
{
	final DeviceSettingFragment fragment;

	DismissDialogListener(DeviceSettingFragment fragment) {
	    this.fragment = fragment;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}

}
