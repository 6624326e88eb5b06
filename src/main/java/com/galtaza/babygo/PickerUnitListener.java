/*
 * Confirms a height picker dialog. It reads the wheel's current index, looks up that entry in the
 * fragment's height list, stores it trimmed as the stature and closes the dialog.
 */
package com.galtaza.babygo;

import android.content.DialogInterface;

import wheel.picker.widget.WheelView;

final class PickerUnitListener implements android.content.DialogInterface.OnClickListener
{
	final DeviceSettingFragment fragment;

	private final WheelView picker;

	PickerUnitListener(DeviceSettingFragment fragment, WheelView picker) {
	    this.fragment = fragment;
	    this.picker = picker;
	  }

	public final void onClick(DialogInterface dialog, int which)
	{
		String height = DeviceSettingFragment.itemAt(DeviceSettingFragment.heightItems(), picker.getCurrentItem());
	    this.fragment.setStature(height.trim());
	    dialog.dismiss();
	}

}
