/*
 * Holds one location fix: a RecordHeader plus latitude, longitude, mode and count. It is filled
 * either from the binary layout in readFrom or from a ";"-separated string that loadFromPrefs
 * reads from SharedPreferences. readFrom sets every field. loadFromPrefs sets only the date-time,
 * coordinates, speed and course, and it returns false with nothing changed when the string is
 * missing or has too few fields.
 */
package com.app.device.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.net.buffer.ByteBuf;

public final class LocationRecord
{
    public RecordHeader header;
    public int latitude;
    public int longitude;
    public int mode;
    public int count;
    short reserved;

    public LocationRecord()
    {
        // Created up front so both readers can write into header without null checks.
        header = new RecordHeader();
    }

    /**
     * Wire layout: 6 date-time bytes, status byte, two ints, speed byte, two shorts, then four
     * ints, 36 bytes in all.
     */
    public final void readFrom(ByteBuf byteBuf)
    {
        for (int i = 0; i < 6; i++)
        {
            header.dateTime[i] = byteBuf.readByte();
        }

        header.status = byteBuf.readByte();
        header.sequence = byteBuf.readInt();
        header.timeOffset = byteBuf.readInt();
        header.speed = byteBuf.readByte();
        header.course = byteBuf.readShort();
        reserved = byteBuf.readShort();
        latitude = byteBuf.readInt();
        longitude = byteBuf.readInt();
        mode = byteBuf.readInt();
        count = byteBuf.readInt();
    }
    
    /**
     * Expects at least 10 ";"-separated numbers: 0..5 date-time, 6 latitude, 7 longitude, 8 speed,
     * 9 course. mode and count stay unchanged. A non-numeric field throws NumberFormatException.
     */
    public final boolean loadFromPrefs(Context context, String deviceSn)
    {
    	// The key is "device_gps" followed by the serial, in the private "GPSDataFile" store; a
    	// missing key reads as empty and returns false.
    	String key = "device_gps" + deviceSn;
    	SharedPreferences prefs = context.getSharedPreferences("GPSDataFile", Context.MODE_PRIVATE);
    	String saved = prefs.getString(key, "");
    	if (saved.length() <= 0)
        {
            return false;
        }
        saved = saved.trim();
        String[] fields = saved.split(";");
        if (fields.length >= 10) {
        	// Each value is parsed as an int and then cast, which keeps the low 8 bits, so "200"
        	// becomes -56.
        	header.dateTime[0] = (byte)Integer.valueOf(fields[0]).intValue();
            header.dateTime[1] = (byte)Integer.valueOf(fields[1]).intValue();
            header.dateTime[2] = (byte)Integer.valueOf(fields[2]).intValue();
            header.dateTime[3] = (byte)Integer.valueOf(fields[3]).intValue();
            header.dateTime[4] = (byte)Integer.valueOf(fields[4]).intValue();
            header.dateTime[5] = (byte)Integer.valueOf(fields[5]).intValue();
            latitude = Integer.valueOf(fields[6]);
            longitude = Integer.valueOf(fields[7]);
            header.speed = (byte)Integer.valueOf(fields[8]).intValue();
            // The cast to short keeps the low 16 bits.
            header.course = (short)Integer.valueOf(fields[9]).intValue();
            return true;
        } else {
            return false;
        }
    }
}
