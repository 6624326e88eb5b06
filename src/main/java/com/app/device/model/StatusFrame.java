/*
 * Holds a device status frame read from a ByteBuf: the MAC, type, battery, end value, checksum and
 * flag byte, then seven slots. The constructor creates all seven slots so that readFrom can fill
 * them in place.
 */
package com.app.device.model;

import com.app.net.buffer.ByteBuf;

public final class StatusFrame
{	
    public byte[] macAddress;
    public byte type;
    public short battery;
    public short endValue;
    short checksum;
    public byte flagByte;
    public StatusSlot[] slots;

    public StatusFrame()
    {
        macAddress = new byte[6];
        slots = new StatusSlot[7];
        for (int i = 0; i < 7; i++)
        {
            slots[i] = new StatusSlot(this);
        }
    }

    public final void readFrom(ByteBuf byteBuf)
    {
        for (int i = 0; i < 6; i++)
        {
            macAddress[i] = byteBuf.readByte();
        }

        type = byteBuf.readByte();
        battery = byteBuf.readShort();
        endValue = byteBuf.readShort();
        checksum = byteBuf.readShort();
        flagByte = byteBuf.readByte();
        // The header part is 14 bytes and each slot is 5, so a frame takes 14 + 7 * 5 = 49 bytes.
        for (int j = 0; j < 7; j++)
        {
            slots[j].valueA = byteBuf.readShort();
            slots[j].valueB = byteBuf.readShort();
            slots[j].code = byteBuf.readByte();
        }
    }
}
