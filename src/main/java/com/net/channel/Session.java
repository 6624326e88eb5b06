/*
 * Base session that forwards every operation to its SessionManager by sessionId, so the manager's
 * shard lookup decides whether the session still exists. Identity, hashing and the session type
 * all come from the id alone.
 */
package com.net.channel;

import java.net.InetSocketAddress;
import java.util.HashMap;

abstract class Session implements IoSession
{
	/**
	 * Starts at -1.
	 */
	int state;
	int sessionId;
	volatile boolean open;
	long lastRecvTime;
	long lastSendTime;
	final SessionManager manager;
	final SessionHandler handler;

	final HashMap attributes;
	int requiredBytes;

	public Session(SessionManager manager, int sessionId, SessionHandler handler)
	{
		state = -1;
		this.sessionId = 0;
		open = false;
		// Both times start at creation, so idle checks measure from when the session was made
		// until they are updated.
		lastRecvTime = System.currentTimeMillis();
		lastSendTime = System.currentTimeMillis();

		attributes = new HashMap();
		requiredBytes = 0;

		this.manager = manager;
		this.sessionId = sessionId;
		this.handler = handler;
	}

	@Override
	public final boolean requestBytes(int count)
	{
		return manager.requestBytes(sessionId, count);
	}

	@Override
	public final boolean setTimer(int millis, Object handler)
	{
		return manager.setTimerSafely(sessionId, millis, handler);
	}

	@Override
	public final boolean connect(String host, int port, long timeout)
	{
		return manager.connectSafely(sessionId, new InetSocketAddress(host, port), timeout);
	}

	@Override
	public final boolean send(byte[] buffer, int offset, int length, long timeout)
	{
		return manager.sendData(sessionId, buffer, offset, length, timeout);
	}

	@Override
	public final int getSessionId()
	{
		return sessionId;
	}

	@Override
	public final SessionType getType()
	{
		// Bits 16 to 23 of the id hold the type; only ordinal 1 maps to IST_TCP, so id 0x02011234
		// is TCP.
		int typeid = sessionId >> 16 & 0xff;
		return typeid == SessionType.IST_TCP.ordinal() ? SessionType.IST_TCP : SessionType.IST_UNKNOW;
	}

	@Override
	public final boolean setUnrecvTimer()
	{
		return manager.setUnrecvTimerSafely(sessionId);
	}

	@Override
	public boolean equals(Object obj)
	{
		// Sessions are equal when their ids match, in line with hashCode.
		return (obj instanceof Session) ? sessionId == ((Session)obj).sessionId : super.equals(obj);
	}

	@Override
	public int hashCode()
	{
		return sessionId;
	}

	abstract void closeSocket();
}
