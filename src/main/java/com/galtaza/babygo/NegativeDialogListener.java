/*
 * Dialog button handler for the settings fragment; pressing it simply closes the dialog it belongs
 * to.
 */
package com.galtaza.babygo;

import android.content.DialogInterface;

final class NegativeDialogListener implements android.content.DialogInterface.OnClickListener
{
	final DeviceSettingFragment fragment;

	NegativeDialogListener(DeviceSettingFragment fragment) {
	    this.fragment = fragment;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}

}
