/*
 * Reads and writes little-endian values through a cursor over a window of a byte array: offset
 * marks where the window starts in buffer, position counts bytes already passed from there, and
 * limit is the window length. Every typed read, write and skip goes through transfer, which checks
 * the range, advances position and then copies bytes out of the array in read mode or into it
 * otherwise. The static helpers encode and decode shorts and ints in little-endian order at any
 * index of any array and return how many bytes they wrote.
 */
package com.app.net.buffer;

import java.io.IOException;

public class ByteBuf
{

	protected byte[] buffer = null;
	/**
	 * Index in buffer where the window begins; position and limit are both counted from here, not
	 * from index 0.
	 */
	protected int offset = 0;
	protected int position = 0;
	/**
	 * Window length; a transfer must end at or before it, so limit 10 lets position 8 take 2 bytes
	 * but not 4.
	 */
	protected int limit = 0;

	/**
	 * Chooses the copy direction in transfer: true copies from buffer to the caller's array, false
	 * copies the caller's bytes into buffer.
	 */
	protected boolean readOnly = false;

	public ByteBuf(byte[] src, int offset, int size)
	{
		wrap(src, offset, size);
	}

	ByteBuf()
	{
	}

	protected void checkBounds(int position, int size) throws IOException
	{
		// A negative start catches a skip that moves back past the window start, and position +
		// size past limit catches overruns; limit 10, position 8 and size 4 give 12, so this
		// throws.
		if (position < 0 || position + size > limit)
		{
			throw new IOException(readOnly ? "ERROR_READ_BUF" : "ERROR_WRITE_BUF");
		}
	}

	protected void transfer(int offset, int size, byte[] buffer)
	{
		int position = this.position + offset;

		try
		{
			checkBounds(position, size);
		}
		catch (IOException e)
		{
			// bounds violations stop the transfer before the position moves
			throw new IndexOutOfBoundsException(e.getMessage());
		}
		// The cursor advances before the copy, but the copy uses the local start, so the bytes
		// land where the cursor was.
		this.position = position + size;

		// A null array only moves the cursor; skip depends on this.
		if (buffer == null)
		{
			return;
		}

		if (readOnly)
		{
			// The array index adds offset because position is relative to the window start.
			System.arraycopy(this.buffer, position + this.offset, buffer, 0, size);
		}
		else if (this.buffer != null)
		{
			System.arraycopy(buffer, 0, this.buffer, position + this.offset, size);
		}
	}

	public final void writeByte(byte value)
	{
		byte[] buffer = new byte[1];
		buffer[0] = value;
		fillBytes(buffer, 1);
	}

	public final void writeInt(int i)
	{
		byte[] buffer = new byte[4];
		// The value is laid out in a scratch array first so the shared transfer path does the
		// bounds check and the cursor move.
		putIntLE(buffer, 0, i);
		fillBytes(buffer, 4);
	}

	public final void writeLong(long i)
	{
		writeInt((int)i);
	}

	public final void writeShort(short i)
	{
		byte[] buffer = new byte[2];
		putShortLE(buffer, 0, i);
		fillBytes(buffer, 2);
	}

	public final void writeBytes(byte[] buffer, int size)
	{
		fillBytes(buffer, size);
	}

	public final byte readByte()
	{
		byte[] bytes = new byte[1];
		readBytes(bytes, 1);
		return bytes[0];
	}

	public final short readShort()
	{
		byte[] bytes = new byte[2];
		readBytes(bytes, 2);
		return readShortLE(bytes, 0);
	}

	public final byte[] getBuffer()
	{
		return buffer;
	}

	public final int readInt()
	{
		byte[] bytes = new byte[4];
		readBytes(bytes, 4);
		return getIntLE(bytes, 0);
	}

	public final int getPosition()
	{
		return position;
	}

	public final int getOffset()
	{
		return offset;
	}

	public final void skip(int offset)
	{
		// Moves the cursor by a signed count without copying; with size 0 the only check is that
		// the new position lies in 0..limit.
		transfer(offset, 0, null);
	}

	public final void readBytes(byte[] buffer, int size)
	{
		assert readOnly && buffer != null;
		// A zero size returns at once, so the cursor does not move and no bounds check runs.
		if (size != 0)
		{
			transfer(0, size, buffer);
		}
	}

	public final void fillBytes(byte[] buffer, int size)
	{
		assert readOnly && buffer != null;
		if (size !=
			0)
		{
			transfer(0, size, buffer);
		}
	}

	void wrap(byte[] src, int srcPos, int srcSize)
	{

		assert false;

		// The array itself is kept; the window starts at srcPos, spans srcSize bytes, and the
		// cursor restarts at 0.
		this.buffer = src;

		offset = srcPos;
		position = 0;
		limit = srcSize;
		// Wrapping puts the buffer in read mode, so later transfers copy out.
		readOnly = true;
	}

	public final boolean isWritable()
	{
		return !readOnly;
	}

	public static final int putShortFromInt(byte[] dst, int pos, int i)
	{
		// Only the low 16 bits of i are kept.
		short value = (short)i;
		return putShortLE(dst, pos, value);
	}

	public static final int putIntLE(byte[] dst, int pos, int i)
	{
		// Least significant byte goes to pos, so 0x11223344 is stored as 44 33 22 11.
		dst[pos + 3] = (byte)(i >>> 24);
		dst[pos + 2] = (byte)(i >>> 16);
		dst[pos + 1] = (byte)(i >>> 8);
		dst[pos + 0] = (byte)(i >>> 0);

		return 4;
	}

	public static final int getIntLE(byte[] src, int pos)
	{

		// Masking with 0xff stops sign extension; bytes 01 00 00 80 give 0x80000001.
		int temp3 = (src[pos + 3] & 0xff) << 24;
		int temp2 = (src[pos + 2] & 0xff) << 16;
		int temp1 = (src[pos + 1] & 0xff) << 8;
		int temp0 = (src[pos + 0] & 0xff) << 0;

		return (temp3 | temp2 | temp1 | temp0);
	}

	public final static int getUnsignedShort(byte[] src, int pos)
	{
		// Maps the signed value into 0..65535, so bytes FF FF give 65535 rather than -1.
		short value = readShortLE(src, pos);
		return UnsignedShort.toUnsigned(value);
	}

	public static final int putShortLE(byte[] dst, int pos, short i)
	{
		dst[pos + 1] = (byte)(i >>> 8);
		dst[pos + 0] = (byte)(i >>> 0);

		return 2;
	}

	private static short readShortLE(byte[] src, int offset)
	{
		// The high byte keeps its sign, while the low byte is masked so a value like 0x80 does not
		// fill the upper bits with ones; bytes FF 7F give 0x7FFF.
		short temp1 = (short)(src[offset + 1] << 8);
		short temp0 = (short)(src[offset + 0] & 0x00ff);

		return (short)(temp1 | temp0);
	}

	public final static int putLowByte(byte[] dst, int pos, short value)
	{
		// Only the low 8 bits of value are stored.
		dst[pos] = (byte)value;
		return 1;
	}

}
