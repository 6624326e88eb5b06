package com.galtaza.babygo;

/**
 * Identity and display fields of one tracker; DeviceManager keeps them in its all_devices entries.
 */
public final class DeviceInfo {
	/**
	 * Every field starts null, and nothing here checks or fills them.
	 */
	public String serial;
	public String password;
	public String nickname;
	public String headPath;
	public String updateTime;
}
