/*
 * Treats a 16-bit value as unsigned; toUnsigned maps a negative short to 32768 plus its low 15
 * bits.
 */
package com.app.net.buffer;

public final class UnsignedShort
{
	private short value;

	public UnsignedShort()
	{
		value = 0;
	}

	public final static int toUnsigned(short value)
	{
		int unsigned;

		if (value < (short)0)
		{
			// For -1 the low 15 bits are 0x7FFF, plus 0x8000 gives 65535; results span 0..65535.
			unsigned = ((value & (short)0x7FFF) + (short)0x7FFF + (short)0x0001);
		}
		else
		{
			unsigned = value;
		}

		return unsigned;
	}

	@Override
	public final boolean equals(Object other)
	{
		return (other instanceof UnsignedShort) ? (((UnsignedShort)other).value == value) : false;
	}

	@Override
	public final int hashCode()
	{
		// Equal values share the same unsigned form, so hashCode agrees with equals.
		return toUnsigned(value);
	}

	@Override
	public final String toString()
	{
		return Integer.toString(toUnsigned(value));
	}

}
