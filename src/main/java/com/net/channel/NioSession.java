/*
 * Session base for selector-driven channels: holds read buffer state, a write queue and the
 * channel's selection key, and leaves registration and byte transfer to subclasses. Every field
 * starts null, zero or false.
 */
package com.net.channel;

import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Queue;

abstract class NioSession extends Session
{
	int readCapacity;
	boolean delivering;
	Queue writeQueue;
	byte[] readBuffer;
	int readOffset;
	SelectionKey selectionKey;
	ByteBuffer byteBuffer;

	abstract SelectionKey register(Selector selector, int ops, Object attachment);

	abstract int writeTo(ByteBuffer outputByteBuffer);

	abstract int readFrom(ByteBuffer inputByteBuffer);

	NioSession(ChannelManager manager, int sessionId, SessionHandler handler)
	{
		super(manager, sessionId, handler);
		readCapacity = 0;
		delivering = false;
		writeQueue = null;
		readBuffer = null;
		readOffset = 0;
		selectionKey = null;
		byteBuffer = null;
	}
}
