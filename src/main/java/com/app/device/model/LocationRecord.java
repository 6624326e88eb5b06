package com.app.device.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.net.buffer.ByteBuf;

/**
 * Filled either from the wire by readFrom or from saved prefs by loadFromPrefs.
 */
public final class LocationRecord
{
    public RecordHeader header;
    public int startTime;
    public int endTime;
    public int mode;
    public int count;
    short reserved;

    public LocationRecord()
    {
        header = new RecordHeader();
    }

    /**
     * Wire layout: 6 mac bytes, status byte, two ints, flags byte, two shorts, then four ints, 36
     * bytes in all.
     */
    public final void readFrom(ByteBuf byteBuf)
    {
    	RecordHeader recordHeader = header;
        for (int i = 0; i < 6; i++)
        {
            recordHeader.macAddress[i] = byteBuf.readByte();
        }

        recordHeader.status = byteBuf.readByte();
        recordHeader.sequence = byteBuf.readInt();
        recordHeader.timeOffset = byteBuf.readInt();
        recordHeader.flags = byteBuf.readByte();
        recordHeader.code = byteBuf.readShort();
        reserved = byteBuf.readShort();
        startTime = byteBuf.readInt();
        endTime = byteBuf.readInt();
        mode = byteBuf.readInt();
        count = byteBuf.readInt();
    }
    
    /**
     * Expects at least 10 ";"-separated numbers: 0..5 mac, 6 start, 7 end, 8 flags, 9 code. mode
     * and count stay unchanged. A non-numeric field throws NumberFormatException.
     */
    public final boolean loadFromPrefs(Context context, String deviceSn)
    {
    	String macs = "device_gps" + deviceSn;
    	SharedPreferences prefs = context.getSharedPreferences("GPSDataFile", Context.MODE_PRIVATE);
    	String npsGps = prefs.getString(macs, "");
    	if (npsGps.length() <= 0)
        {
            return false;
        }
        npsGps = npsGps.trim();
        String[] macParts = npsGps.split(";");
        if (macParts.length >= 10) {
        	// Casts keep only the low bits, so "200" becomes byte -56.
        	header.macAddress[0] = (byte)Integer.valueOf(macParts[0]).intValue();
            header.macAddress[1] = (byte)Integer.valueOf(macParts[1]).intValue();
            header.macAddress[2] = (byte)Integer.valueOf(macParts[2]).intValue();
            header.macAddress[3] = (byte)Integer.valueOf(macParts[3]).intValue();
            header.macAddress[4] = (byte)Integer.valueOf(macParts[4]).intValue();
            header.macAddress[5] = (byte)Integer.valueOf(macParts[5]).intValue();
            startTime = Integer.valueOf(macParts[6]);
            endTime = Integer.valueOf(macParts[7]);
            header.flags = (byte)Integer.valueOf(macParts[8]).intValue();
            header.code = (short)Integer.valueOf(macParts[9]).intValue();
            return true;
        } else {
            return false;
        }
    }
}
