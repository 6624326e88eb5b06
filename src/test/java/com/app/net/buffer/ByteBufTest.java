/*
 * Checks ByteBuf reads over a slice of a larger array, and the growable buffer's writes and read
 * bounds.
 */
package com.app.net.buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class ByteBufTest {
    @Test
    public void readsLittleEndianWithinItsSliceOnly() {
        // The slice starts at offset 2 and holds 6 bytes; the 9s around it must never be read.
        ByteBuf buf = new ByteBuf(new byte[] { 9, 9, 0x44, 0x33, 0x22, 0x11, (byte) 0xFE, (byte) 0xFF, 9 }, 2, 6);
        // Low byte first: 44 33 22 11 reads as 0x11223344, and FE FF as the short -2.
        assertEquals(0x11223344, buf.readInt());
        assertEquals(-2, buf.readShort());
        try {
            buf.readByte();
            fail("read past the slice");
        } catch (IndexOutOfBoundsException expected) {
            // The failed read leaves the position at the slice's end, 6.
            assertEquals(6, buf.getPosition());
        }
        try {
            new ByteBuf(new byte[4], 0, 4).skip(5);
            fail("skipped past the slice");
        } catch (IndexOutOfBoundsException expected) {
            // the position did not move
        }
    }

    @Test
    public void growableBufferGrowsWhileWritingAndChecksReads() {
        GrowableByteBuf out = new GrowableByteBuf();
        out.startWriting();
        out.wrap(new byte[4], 0, 4);
        assertTrue(out.isWritable());
        // After skipping 8, int i lands at 8 + 4i: 1000 ints end at 4008, 999 sits at 4004 and 1
        // at 12, and the array has grown from 4 to 4096 bytes.
        out.skip(8);
        for (int i = 0; i < 1000; i++) {
            out.writeInt(i);
        }
        assertEquals(4008, out.getPosition());
        assertEquals(4096, out.getBuffer().length);
        assertEquals(999, ByteBuf.getIntLE(out.getBuffer(), 4004));
        assertEquals(1, ByteBuf.getIntLE(out.getBuffer(), 12));

        GrowableByteBuf in = new GrowableByteBuf();
        in.wrap(new byte[] { 1, 0, 0, 0, 2 }, 0, 5);
        // Here wrap comes before startWriting and the buffer is not writable, unlike the one
        // above, so reads stay bound by the 5 wrapped bytes.
        in.startWriting();
        assertFalse(in.isWritable());
        assertEquals(1, in.readInt());
        try {
            in.readShort();
            fail("read past the end");
        } catch (IndexOutOfBoundsException expected) {
            // The refused readShort consumed nothing, so the last byte is still there.
            assertEquals(2, in.readByte());
        }
    }
}
