package com.app.device.model;

/**
 * Leading fields of a LocationRecord. macAddress always holds 6 bytes.
 */
public final class RecordHeader
{
    public byte[] macAddress;
    byte status;
    int sequence;
    int timeOffset;
    public byte flags;
    public short code;

    public RecordHeader()
    {
        macAddress = new byte[6];
    }
}
