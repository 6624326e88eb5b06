/*
 * Holds a six-byte MAC address, a row count and an item array.
 */
package com.app.device.model;

public final class DeviceEntry
{
    public byte[] macAddress;
    public short rowCount;
    public PayloadItem[] entries;

    public DeviceEntry()
    {
        macAddress = new byte[6];
        entries = null;
    }
}
