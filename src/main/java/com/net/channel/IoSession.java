/*
 * Per-session operations a handler uses: connect, send with optional delay, request bytes, set
 * timers, and read its id and type.
 */
package com.net.channel;

public interface IoSession
{
	public abstract boolean connect(String address, int port, long timeout);

	public abstract boolean send(byte[] buffer, int offset, int length, long timeout);

	public abstract boolean requestBytes(int count);

	public abstract boolean setTimer(int delay, Object state);

	public abstract boolean setUnrecvTimer();

	public abstract int getSessionId();

	public abstract SessionType getType();
}
