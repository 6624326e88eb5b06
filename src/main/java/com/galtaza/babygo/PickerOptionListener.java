/*
 * Confirms a weight picker dialog. It reads the wheel's current index, looks up that entry in the
 * fragment's weight list, stores it trimmed as the weight and closes the dialog.
 */
package com.galtaza.babygo;

import android.content.DialogInterface;

import wheel.picker.widget.WheelView;

final class PickerOptionListener implements android.content.DialogInterface.OnClickListener
{
	final DeviceSettingFragment fragment;

	private final WheelView picker;

	PickerOptionListener(DeviceSettingFragment fragment, WheelView picker) {
	    this.fragment = fragment;
	    this.picker = picker;
	  }

	public final void onClick(DialogInterface dialog, int which)
	{
		String weight = DeviceSettingFragment.itemAt(DeviceSettingFragment.weightItems(), picker.getCurrentItem());
	    this.fragment.setWeight(weight.trim());
	    dialog.dismiss();
	}

}
