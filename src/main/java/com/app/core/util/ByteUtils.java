package com.app.core.util;

import com.app.net.buffer.ByteBuf;
import java.nio.ByteBuffer;

public final class ByteUtils {

    /**
     * Reverses the order of four bytes in an int.
     * 
     * @return int bytes in reversed order.
     */
    public static int reverseInt(int i) {
        byte[] buf = new byte[4];
        // ByteBuffer.wrap reads big-endian by default, so reading back bytes written in
        // little-endian order swaps them.
        ByteBuf.putIntLE(buf, 0, i);
        ByteBuffer bb = ByteBuffer.wrap(buf);
        return bb.getInt();
    }

    public static int getHighInt(long value) {
        // The shift is arithmetic, but the cast keeps only the upper 32 bits, so the sign of the
        // high half is kept.
        return (int) (value >> 32);
    }

    public static long makeLong(int lower, int higher) {
        // Masking lower stops a negative low half from filling the high bits; makeLong(-1, 1)
        // gives 0x1_FFFFFFFF.
        return (long) higher << 32 | (lower & 0xFFFFFFFFL);
    }

    public static int getLowInt(long value) {
        return (int) (value & 0xFFFFFFFFL);
    }

    private static final char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    /**
     * Converts byte to hexadecimal string.
     */
    public static String toHexString(byte b) {
        char[] charArray = new char[2];

        // The byte is sign-extended to int before the shift, so the mask is needed to keep the
        // index in 0..15; (byte) 0xAB gives "ab".
        charArray[0] = hexDigits[b >>> 4 & 0x0F];
        charArray[1] = hexDigits[b & 0x0F];

        return new String(charArray);
    }

    /**
     * Reverses the order of two bytes in a short.
     * 
     * @return short bytes in reversed order.
     */
    public static short reverseShort(short s) {
        byte[] buf = new byte[2];
        // Same byte swap as reverseInt, on two bytes.
        ByteBuf.putShortLE(buf, 0, s);
        ByteBuffer bb = ByteBuffer.wrap(buf);
        return bb.getShort();
    }

}
