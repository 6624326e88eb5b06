package com.app.device.model;

/**
 * Leading fields of a LocationRecord. dateTime always holds 6 bytes: year, month, day, hour,
 * minute and second.
 */
public final class RecordHeader
{
    public byte[] dateTime;
    byte status;
    int sequence;
    int timeOffset;
    public byte speed;
    public short course;

    public RecordHeader()
    {
        dateTime = new byte[6];
    }
}
