/*
 * Keeps the single in-memory device list and the current device, and persists the list as a string
 * set in private shared preferences. setContext must be called before loadDevices or any save,
 * because both use the context for preferences. Loading runs only once for the singleton. It
 * rebuilds each record from its ';'-joined fields and refreshes the update time from a stored
 * location record. It then picks the device whose serial is saved under "device_serial", or else
 * the first one parsed. Every add or remove saves the whole list at once.
 */
package com.galtaza.babygo;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.util.AppUtils;
import com.app.device.model.LocationRecord;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public final class DeviceManager {
	private static DeviceManager instance = null;
	private boolean loaded = false;
	private Context context = null;
	private ArrayList devices = null;
	private DeviceRecord currentDevice;

	private boolean ready = false;
	
	public static DeviceManager getInstance() {
		if (instance == null) {
			instance = new DeviceManager();
		}
		return instance;
	}
	
	private DeviceManager() {
		devices = new ArrayList();
		// Starts with a placeholder current device, so getCurrentDevice has a record to return
		// before any device is loaded or set.
		currentDevice = new DeviceRecord();
		currentDevice.device.nickname = "babygo";
		currentDevice.profile.age = "1岁";
		currentDevice.profile.gender = "m";
		currentDevice.profile.height = "60cm";
		currentDevice.profile.weight = "10kg";
	}
	
	public void setContext(Context context) {
		this.context = context;
	}

	public void setCurrentDevice(DeviceRecord device) {
		currentDevice = device;
	}
	
	public void setReady(boolean ready) {
		this.ready = ready;
	}
	
	public boolean isReady() {
		return ready;
	}

	// Each device is stored as one ';'-separated string in the "all_devices" set
	private void saveDevices() {
		Set val = new HashSet();
		for (int i = 0; i < devices.size(); ++i) {
			DeviceRecord record = (DeviceRecord) devices.get(i);
			
			String str = "";
			str = str + record.device.serial + ";";
			str = str + record.device.password + ";";
			str = str + record.device.headPath + ";";
			str = str + record.device.updateTime + ";";
			str = str + record.device.nickname + ";";
			str = str + record.profile.gender + ";";
			str = str + record.profile.age + ";";
			str = str + record.profile.gender + ";";
			str = str + record.profile.height + ";";
			// Writes ten fields in a fixed order, the last without a trailing ';'. loadDevices
			// splits them back by position.
			str = str + record.profile.weight;
			
			val.add(str);
		}

		// The new set replaces the stored one whole, so removed devices leave storage. A HashSet
		// keeps no order, so the order after loading may differ.
		SharedPreferences settings = context.getSharedPreferences(
				"MyPrefsFile", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putStringSet("all_devices", val);
		editor.commit();
	}

	public boolean hasDevice(String serial) {
		boolean ret = false;

		if (serial != null) {
			for (int i = 0; i < devices.size(); ++i) {
				DeviceRecord device = (DeviceRecord) devices.get(i);
				if (device.device.serial.equals(serial)) {
					ret = true;
					break;
				}
			}
		}

		return ret;
	}

	public void loadDevices() {
		// Later calls keep the in-memory list, so storage is not read again after the first load.
		if (loaded){
			return ;
		}
		loaded = true;
		
		devices = new ArrayList();

		DeviceRecord toSelect = null;
		Set prefs = AppUtils.readPrefSet(context, "all_devices");
		if (prefs != null && prefs.size() > 0) {
			Object[] values = prefs.toArray(new String[prefs.size()]);
			for (int i = 0; i < values.length; ++i) {
				String value = (String) values[i];
				// The limit of -1 keeps trailing empty fields, so a record whose last fields are
				// empty still has ten parts. Strings with fewer parts are skipped.
				String[] frags = value.trim().split(";", -1);
				if (frags.length >= 10) {
					DeviceRecord toAdd = new DeviceRecord();

					toAdd.device.serial = frags[0];
					toAdd.device.password = frags[1];
					toAdd.device.headPath = frags[2];
					toAdd.device.updateTime = frags[3];
					toAdd.device.nickname = frags[4];

					toAdd.profile.gender = frags[5];
					toAdd.profile.age = frags[6];
					toAdd.profile.gender = frags[7];
					toAdd.profile.height = frags[8];
					toAdd.profile.weight = frags[9];
					
					LocationRecord loc = new LocationRecord();
					// A location stored for this serial overrides the saved time. It is built from
					// six date-time parts without zero padding; for example, parts 1, 2, 3, 4, 5,
					// 6 give "1-2-3 4:5:6".
					if (loc.loadFromPrefs(context, toAdd.device.serial)) {
						toAdd.device.updateTime = ""+loc.header.dateTime[0]+"-"+loc.header.dateTime[1]+"-"+loc.header.dateTime[2]+" "+loc.header.dateTime[3]+":"+loc.header.dateTime[4]+":"+loc.header.dateTime[5];
					}
					
					devices.add(toAdd);
					// The first parsed record is the fallback choice, and the set's iteration
					// order decides which record that is.
					if (toSelect == null) {
						toSelect = toAdd;
					}
				}
			}
		}
		
		// The serial saved under "device_serial" wins when it matches a loaded device. With no
		// match and no records, the placeholder stays current.
		String selectedSerial = AppUtils.readPref(context, "device_serial");
		DeviceRecord record = findDevice(selectedSerial);
		if (record != null) {
			toSelect = record;
		}
		if (toSelect != null) {
			currentDevice = toSelect;
		}
	}
	
	public boolean addDevice(DeviceRecord toAdd) {
		boolean ret = false;

		// Rejects null records, null serials and serials already present; the list is saved only
		// after a real add.
		if (toAdd != null && toAdd.device.serial != null
				&& !hasDevice(toAdd.device.serial)) {
			devices.add(toAdd);
			saveDevices();
			ret = true;
		}

		return ret;
	}

	public boolean removeDevice(String serial) {
		boolean ret = false;

		// Removes only the first match, and saves only when something was removed.
		if (serial != null) {
			for (int i = 0; i < devices.size(); ++i) {
				DeviceRecord device = (DeviceRecord) devices.get(i);
				if (device != null && device.device.serial.equals(serial)) {
					devices.remove(i);
					ret = true;
					break;
				}
			}
		}

		if (ret) {
			saveDevices();
		}

		return ret;
	}

	public DeviceRecord findDevice(String serial) {
		DeviceRecord ret = null;
		
		if (serial != null) {
			for (int i = 0; i < devices.size(); ++i) {
				DeviceRecord device = (DeviceRecord) devices.get(i);
				if (device != null && device.device.serial.equals(serial)) {
					ret = device;
					break;
				}
			}
		}
		
		return ret;
	}

	public void persistCurrent() {
		// Saves only when the current device's serial is in the list. A null or unlisted serial
		// causes no write.
		if (hasDevice(currentDevice.device.serial)) {
			saveDevices();
		}
	}

	public DeviceRecord getCurrentDevice() {
		return this.currentDevice;
	}
	
	/**
	 * Returns the live list, not a copy, so callers such as the adapter see later adds and
	 * removes.
	 */
	public ArrayList getDevices() {
		return this.devices;
	}
}
