/*
 * Confirms an age picker dialog. It reads the wheel's current index, looks up that entry in the
 * fragment's age list, stores it trimmed as the age and closes the dialog.
 */
package com.galtaza.babygo;

import android.content.DialogInterface;

import wheel.picker.widget.WheelView;

final class PickerValueListener implements android.content.DialogInterface.OnClickListener
{
	final DeviceSettingFragment fragment;

	private final WheelView picker;

	PickerValueListener(DeviceSettingFragment fragment, WheelView picker) {
	    this.fragment = fragment;
	    this.picker = picker;
	  }

	public final void onClick(DialogInterface dialog, int which)
	{
		String age = DeviceSettingFragment.itemAt(DeviceSettingFragment.ageItems(), picker.getCurrentItem());
	    this.fragment.setAge(age.trim());
	    dialog.dismiss();
	}

}
