/*
 * Holds a 16-byte command header, read field by field from a ByteBuf.
 */
package com.app.device.model;

import com.app.net.buffer.ByteBuf;

public final class CommandHeader
{
    public int sequence;
    public byte commandType;
    public byte subType;
    public short length;
    public int timeStamp;
    public int extra;

    /**
     * Reads 4 + 1 + 1 + 2 + 4 + 4 bytes, and DeviceSession.sendSettings writes the same fields
     * back in this order.
     */
    public final void readFrom(ByteBuf byteBuf)
    {
        sequence = byteBuf.readInt();
        commandType = byteBuf.readByte();
        subType = byteBuf.readByte();
        length = byteBuf.readShort();
        timeStamp = byteBuf.readInt();
        extra = byteBuf.readInt();
    }
}
