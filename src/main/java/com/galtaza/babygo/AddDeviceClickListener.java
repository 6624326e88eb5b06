/*
 * Forwards taps on the add-device button to its owning device list, which then starts the
 * add-device screen.
 */
package com.galtaza.babygo;

import android.view.View;

final class AddDeviceClickListener implements android.view.View.OnClickListener
{
	final DeviceListView owner;

	AddDeviceClickListener(DeviceListView view) {
		this.owner = view;
	}

	@Override
	public final void onClick(View view) {
		this.owner.launchAddDevice();
	}
}
