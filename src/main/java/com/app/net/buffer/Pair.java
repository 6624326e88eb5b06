/*
 * Immutable holder for two arbitrary objects, returned as they are by its getters.
 */
package com.app.net.buffer;

public final class Pair
{
	protected final Object first;

	protected final Object second;

	public Pair(Object first, Object second)
	{
		this.first = first;
		this.second = second;
	}

	public final Object getFirst()
	{
		return first;
	}

	public final Object getSecond()
	{
		return second;
	}
}
