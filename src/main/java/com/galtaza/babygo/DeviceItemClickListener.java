/*
 * Handles a tap on a device row. It clears any long-press selection, binds the tapped device if it
 * is not the stored one, makes it current and toggles the drawer.
 */
package com.galtaza.babygo;

import android.view.View;
import android.widget.AdapterView;

final class DeviceItemClickListener implements android.widget.AdapterView.OnItemClickListener
{
	final DeviceListView owner;
	
	DeviceItemClickListener(DeviceListView listView) {
		owner = listView;
	}
	
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		DeviceRecord item = (DeviceRecord) owner.adapter.getItem(pos);
		owner.adapter.setSelectedPosition(-1);
		owner.adapter.selectDevice(item);
		DeviceManager.getInstance().setCurrentDevice(item);
		TopBarManager.getInstance().toggleDrawer();
	}
}
