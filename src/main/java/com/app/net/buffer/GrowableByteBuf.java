/*
 * Byte buffer that is set up once, either by wrap for reading a fixed array or by startWriting for
 * writing into a backing array that grows in whole steps of growSize bytes; the started flag lets
 * only the first of the two take effect. In write mode the range is not checked, and transfer
 * enlarges the array before copying.
 */
package com.app.net.buffer;

import java.io.IOException;

public final class GrowableByteBuf extends ByteBuf
{

	/**
	 * Growth step in bytes: 0 when reading, 2048 once writing starts.
	 */
	protected int growSize = 0;
	protected boolean started = false;

	public GrowableByteBuf()
	{
		super();
		started = false;
	}

	@Override
	protected final void checkBounds(int position, int size) throws IOException
	{
		// Only read mode is range checked; a write past limit is handled by growing instead of
		// failing.
		if (readOnly && (position < 0 || position + size > limit))
		{
			throw new IOException(readOnly ? "ERROR_READ_BUF" : "ERROR_WRITE_BUF");
		}
	}

	private boolean grow(int capacity)
	{
		boolean doubled = false;
		if (!readOnly)
		{
			// The new size is a whole number of growSize steps; only the first position bytes are
			// kept, and offset resets to 0.
			byte[] data = new byte[growSize * capacity];

			if (buffer != null)
			{
				System.arraycopy(buffer, offset, data, 0, position);
			}

			offset = 0;
			limit = growSize * capacity;
			buffer = data;
			doubled = true;
		}

		return doubled;
	}

	@Override
	protected final void transfer(int offset, int size, byte[] buffer)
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
		if (isWritable() && position + size > limit)
		{
			// Rounds up to enough steps for the write plus one spare step: position 2000 writing
			// 100 needs 2100, giving (2100 + 2048) / 2048 = 2 steps, or 4096 bytes.
			grow((position + size + growSize) / growSize);
		}
		this.position = position + size;

		if (buffer == null)
		{
			return;
		}

		if (readOnly)
		{
			System.arraycopy(this.buffer, position + this.offset, buffer, 0, size);
		}
		else if (this.buffer != null)
		{
			System.arraycopy(buffer, 0, this.buffer, position + this.offset, size);
		}
	}

	@Override
	public final void wrap(byte[] src, int srcPos, int srcSize)
	{
		// Ignored once either mode is chosen, or for a null array or a size of 0 or less.
		if (!started && src != null && srcSize > 0)
		{
			started = true;

			readOnly = true;

			buffer = src;
			offset = srcPos;
			position = 0;
			limit = srcSize;
			growSize = 0;
		}
	}

	public final void startWriting()
	{
		if (!started)
		{
			readOnly = false;
			growSize = 2 * 1024;
			started = true;
			// Allocates the first 2048-byte array so writes have a backing store.
			grow(1);
		}
	}

}
