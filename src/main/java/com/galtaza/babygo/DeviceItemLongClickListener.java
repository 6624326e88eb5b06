/*
 * Marks the long-pressed row as selected so that it shows its delete control. Returning true
 * consumes the press, so no item click follows.
 */
package com.galtaza.babygo;

import android.view.View;
import android.widget.AdapterView;

final class DeviceItemLongClickListener implements android.widget.AdapterView.OnItemLongClickListener
{
	final DeviceListView owner;
	
	DeviceItemLongClickListener(DeviceListView listView) {
		owner = listView;
	}

	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
		owner.adapter.setSelectedPosition(pos);
		return true;
	}
}
