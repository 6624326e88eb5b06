/*
 * Builds the device list screen: a list backed by a DeviceAdapter, plus an add-device button that
 * starts the add-device activity for a result. Row taps, long presses and the button are wired to
 * small listener classes that call back into this object and its adapter. When it is made visible
 * through Refreshable, it reloads the rows from DeviceManager's current list.
 */
package com.galtaza.babygo;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;

public final class DeviceListView implements Refreshable {
	private Activity activity = null;

	private ViewGroup rootView;
	private ListView listView;
	DeviceAdapter adapter;

	/**
	 * Request code for the add-device activity; its result is delivered to the hosting activity's
	 * onActivityResult.
	 */
	public static int requestCode = 0xff00;

	public static boolean isDeviceExists(String deviceId) {
		DeviceManager manager = DeviceManager.getInstance();
		return manager.hasDevice(deviceId);
	}

	public DeviceListView(Activity context) {
		activity = context;

		LayoutInflater inflater = LayoutInflater.from(activity);
		rootView = (ViewGroup) inflater.inflate(R.layout.device_list_layout, null);

		listView = (ListView) rootView.findViewById(R.id.device_listview);
		Button addDevice = (Button) rootView.findViewById(R.id.device_list_add_device);
		addDevice.setOnClickListener(new AddDeviceClickListener(this));
		
		adapter = new DeviceAdapter(this.activity);
		listView.setAdapter(adapter);
        listView.setOnItemClickListener(new DeviceItemClickListener(this));
        listView.setOnItemLongClickListener(new DeviceItemLongClickListener(this));
	}

	public final void launchAddDevice() {
		Intent intent = new Intent(activity, AddDevice.class);
		activity.startActivityForResult(intent, requestCode);
    }

	public final void addDevice(DeviceRecord toAdd) {
		// A null record is ignored here; duplicate serials are rejected further down by the
		// manager.
		if (toAdd != null) {
			adapter.addDevice(toAdd);
		}
	}

	@Override
	public void onVisible(boolean visible) {
		if (visible) {
			this.refreshList();
		}
	}

	public void clearSelection() {
		adapter.setSelectedPosition(-1);
	}
	
	public void refreshList() {
		DeviceManager manager = DeviceManager.getInstance();
		ArrayList devices = manager.getDevices();
		this.adapter.setDevices(devices);
	}

	public View getView() {
		return rootView;
	}
}
