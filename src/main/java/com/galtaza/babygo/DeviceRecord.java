/*
 * Pairs a device's info with its baby profile; each record creates fresh instances of both.
 */
package com.galtaza.babygo;

public final class DeviceRecord {
	public DeviceInfo device;
	public BabyProfile profile;

	public DeviceRecord() {
		device = new DeviceInfo();
		profile = new BabyProfile();
	}
}
