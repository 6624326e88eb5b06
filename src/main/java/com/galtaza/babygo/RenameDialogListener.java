/*
 * Confirms a rename dialog. Non-empty input becomes the fragment's username, empty input leaves it
 * unchanged, and the dialog closes either way.
 */
package com.galtaza.babygo;

import android.content.DialogInterface;
import android.widget.EditText;

final class RenameDialogListener implements android.content.DialogInterface.OnClickListener
{
	final DeviceSettingFragment fragment;

	private final EditText input;

	RenameDialogListener(DeviceSettingFragment fragment, EditText input) {
	    this.fragment = fragment;
	    this.input = input;
	  }

	public final void onClick(DialogInterface dialog, int which)
	  {
	    String str = this.input.getText().toString();
	    if ((str != null) && (str.length() > 0))
	    {
	      this.fragment.setUsername(str);
	    }
	    dialog.dismiss();
	  }

}
