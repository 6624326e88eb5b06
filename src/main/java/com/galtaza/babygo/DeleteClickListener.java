/*
 * Handles a tap on a row's delete control by asking the adapter to delete the long-pressed row.
 */
package com.galtaza.babygo;

import android.view.View;

final class DeleteClickListener implements android.view.View.OnClickListener
{
	final DeviceAdapter adapter;
	
	DeleteClickListener(DeviceAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onClick(View view) {
		adapter.deleteSelected();
	}
}
