/*
 * Routes each per-session operation by id: the top byte of the id picks a Shard, whose lock guards
 * its map of sessions. Immediate connects and sends run under that lock. Delayed connects, delayed
 * sends, idle checks and user timers become scheduler entries tagged with the session id and a
 * kind code. ForwardingListener hands each fire back to onTimer, which finds the session again
 * under the shard lock, does the work, and calls the handler after releasing it. Every operation
 * returns false or does nothing while running is false; subclasses supply the actual connect,
 * write and byte request.
 */
package com.net.channel;

import com.app.core.util.Assertions;
import com.app.core.util.ByteUtils;
import com.app.core.util.Callback;
import com.app.core.util.TimerScheduler;

import java.net.SocketAddress;

abstract class SessionManager implements IoService
{
	/**
	 * Low 16 bits of new ids, shared by all managers; starts at a random value from 0 to 65534.
	 */
	static Integer sequence = new Integer((int)(65535.0 * Math.random()));
	/**
	 * Next kind code for delayed sends, cycling through -2147483645..-2147418110, 65536 values.
	 */
	static Integer tokenSeed = new Integer(-2147483645);
	protected Shard[] shards = null;
	/**
	 * Scheduler used by postEvent; while it is null, postEvent returns false.
	 */
	protected TimerScheduler delegate = null;
	protected final ResetCallback resetCallback = new ResetCallback(this);
	/**
	 * Gates every public operation and onTimer.
	 */
	protected volatile boolean running = false;

	private String pendingAddress = null;
	private int pendingPort = 0;
	private String pendingHost = null;
	private int pendingFlags = 0;
	private String pendingTag = null;

	/**
	 * Created with the manager and wired to forwardingListener in the constructor, so its fires
	 * reach onTimer.
	 */
	protected final TimerScheduler scheduler = new TimerScheduler();
	protected final ForwardingListener forwardingListener = new ForwardingListener(this);

	abstract boolean connectSession(Session session, SocketAddress socketAddress);

	abstract boolean writeToSession(Shard shard, Session session, byte[] buffer, int offset, int size);

	abstract boolean requestBytes(int sessionId, int count);

	protected static int nextSessionId(int type, int shardId)
	{
		int id = 0;
		synchronized (SessionManager.class)
		{
			id = sequence;

			sequence = sequence.intValue() + 1;
			// Wraps to 0 after 65535 so the counter always fits the low 16 bits.
			if (sequence.intValue() < 0 || sequence.intValue() > 65535)
			{
				sequence = 0;
			}

			// Layout is shard in bits 24 and up, type in bits 16 to 23, sequence in bits 0 to 15;
			// shard 2, type 1, sequence 0x1234 give 0x02011234.
			id = id | (shardId << 24) | (type << 16);
		}

		return id;
	}

	public SessionManager()
	{
		scheduler.setCallback(forwardingListener);
	}

	/**
	 * Returns the first shard with no sessions, otherwise the one with the fewest, with ties going
	 * to the lowest index; with shardCount 0 it returns 0. Each shard's lock is held only while
	 * its size is read.
	 */
	final int leastLoadedShard(int shardCount)
	{
		int shard = 0;
		synchronized (shards)
		{
			shard = 0;
			int minShard = Integer.MAX_VALUE;
			int active = 0;

			for (int idx = 0; idx < shardCount; idx++)
			{
				Shard shardmgr = shards[idx];
				shardmgr.sessionLock.lock.lock();
				try
				{
					active = shardmgr.sessions.size();
					if (active == 0)
					{
						shard = idx;
						break;
					}
					else if (active < minShard)
					{
						minShard = active;
						shard = idx;
					}
				}
				finally
				{
					shardmgr.sessionLock.lock.unlock();
				}
			}
		}

		return shard;
	}

	static void reset()
	{
	}

	@Override
	public IoSession openSession(SessionType sessionType, SessionHandler handler)
	{
		// Always delegates to openTcpSession with the same arguments.
		return openTcpSession(sessionType, handler);
	}

	final void onTimer(long tag, Object attachment1, Object attachment2, long attachment3)
	{
		boolean fire = false;
		if (running)
		{
			// Tags are built with makeLong(sessionId, kind) and split back here, so the id
			// recovers the shard and session and the kind selects the action.
			int sessionId = ByteUtils.getLowInt(tag);
			int kind = ByteUtils.getHighInt(tag);
			int shardId = sessionId >> 24;
			Shard shard = shards[shardId];
			shard.sessionLock.lock.lock();
			Session session = null;
			try
			{
				session = (Session)shard.sessions.get(sessionId);
				// The session is gone, so the timer is dropped.
				if (session == null)
				{
				}
				else if (kind == Integer.MIN_VALUE)
				{

					long now = System.currentTimeMillis();
					long diff = now - session.lastRecvTime;
					// Receive-idle check: with a 30000 ms period and 10000 ms since the last
					// receive, it reschedules for the remaining 20000 ms; at 30000 or more it
					// resets the clock and fires.
					if (diff >= attachment3)
					{
						session.lastRecvTime = now;
						fire = true;
					}
					else
					{
						scheduler.scheduleRepeatable(tag, attachment3 - diff, attachment1, attachment2, attachment3, false);
					}
				}
				else if (kind == -2147483647)
				{

					long now = System.currentTimeMillis();
					long diff = now - session.lastSendTime;
					if (diff >= attachment3)
					{
						session.lastSendTime = now;
						fire = true;
					}
					else
					{
						scheduler.scheduleRepeatable(tag, attachment3 - diff, attachment1, attachment2, attachment3, false);
					}
				}
				else
				{

					// Delayed connect: attachment1 carries the address given to connectSafely.
					if (kind == -2147483646)
					{
						SocketAddress remote = (SocketAddress)attachment1;
						connectSession(session, remote);
					}
					else if (kind >= -2147483645 && kind <= -2147418110)
					{
						int offset = ByteUtils.getHighInt(attachment3);
						int length = ByteUtils.getLowInt(attachment3);
						byte[] buffer = (byte[])attachment1;

						writeToSession(shard, session, buffer, offset, length);
					}
					else
					{
						// Any other kind fires, including kind 1 from setTimerSafely.
						fire = kind <= Integer.MAX_VALUE;
					}
				}
			}
			finally
			{
				shard.sessionLock.lock.unlock();
			}

			// Handler calls happen after the shard lock is released, so handler code runs without
			// holding it.
			if (fire)
			{
				Assertions.assertTrue(session != null);

				if (kind == Integer.MIN_VALUE)
				{
					if (session.getType() == SessionType.IST_TCP)
					{
						System.out.println("Tcp Channel UNRECV_TIME_EVENT errorXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
					}

					// Receive-idle expiry is reported through onIdle.
					session.handler.onIdle(session);
				}
				else if (kind == -2147483647)
				{
					// the send timer expires without notifying the handler
				}
				else if (kind <= Integer.MAX_VALUE)
				{
					// The handler object passed to setTimer comes back as args.
					session.handler.onEvent(session, kind, attachment1);
				}
			}
		}
	}

	/**
	 * Schedules a user timer with kind 1 and the handler as attachment1; it fires as onEvent with
	 * event 1.
	 */
	final boolean setTimerSafely(int sessionId, int millis, Object handler)
	{
		boolean successful = false;
		if (running)
		{
			int shardId = sessionId >> 24;
			Shard shard = shards[shardId];
			shard.sessionLock.enter("SXIoFrame safeSetTimer session id:" + sessionId);

			try
			{
				Session session = (Session)shard.sessions.get(sessionId);
				if (session != null)
				{
					long tag = ByteUtils.makeLong(sessionId, 1);
					successful = scheduler.scheduleRepeatable(tag, millis, handler, null, 0, true);
				}
			}
			finally
			{
				shard.sessionLock.leave("SXIoFrame safeSetTimer session id:" + sessionId);
			}
		}

		return successful;
	}

	@Override
	public boolean postEvent(int event, int delay, Object handler, Object data, long param, boolean scheduled, Callback listener)
	{
		// The scheduled flag is not passed on; delegate decides how the event fires.
		return running == false ? false : (delegate != null ? delegate.scheduleOnce(event, delay, handler, data, param, listener) : false);
	}

	final boolean connectSafely(int sessionId, SocketAddress remote, long timeout)
	{
		boolean successful = false;
		if (running)
		{
			// A timeout of 0 or less connects now under the shard lock; a positive one defers the
			// connect to onTimer after that many milliseconds.
			if (timeout <= 0L)
			{
				int shardId = sessionId >> 24;
				Shard shard = shards[shardId];
				shard.sessionLock.enter("SXIoFrame safeConnect session id:" + sessionId);

				try
				{
					Session session = (Session)shard.sessions.get(sessionId);
					if (session != null)
					{
						successful = connectSession(session, remote);
					}
				}
				finally
				{
					shard.sessionLock.leave("SXIoFrame safeConnect session id:" + sessionId);
				}
			}
			else
			{
				successful = scheduler.scheduleRepeatable(ByteUtils.makeLong(sessionId, -2147483646), timeout, remote, null, 0, false);
			}
		}

		return successful;
	}

	final boolean sendData(int sessionId, byte[] buffer, int offset, int length, long timeout)
	{
		boolean successful = false;
		if (running)
		{
			// A timeout of 0 or less writes now under the shard lock; a positive one schedules the
			// write through onTimer.
			if (timeout <= 0L)
			{
				int shardId = sessionId >> 24;
				Shard shard = shards[shardId];
				shard.sessionLock.lock.lock();
				try
				{
					Session session = (Session)shard.sessions.get(sessionId);
					if (session != null)
					{
						successful = writeToSession(shard, session, buffer, offset, length);
					}
				}
				finally
				{
					shard.sessionLock.lock.unlock();
				}
			}
			else
			{
				int nextTag = 0;
				synchronized (SessionManager.class)
				{
					nextTag = tokenSeed.intValue();
					// Increments while the next token stays in range, otherwise resets; after
					// -2147418110 is handed out the next call gets -2147483645 again.
					if (tokenSeed + 1 >= -2147483645 && nextTag + 1 <= -2147418110)
					{
						tokenSeed += 1;
					}
					else
					{
						tokenSeed = -2147483645;
					}
				}

				// The bytes are copied so the caller may reuse its buffer before the timer fires;
				// a bad offset or length throws here.
				byte[] data = new byte[length];
				System.arraycopy(buffer, offset, data, 0, length);

				// A unique kind per pending send keeps concurrent delayed sends on one session
				// from sharing a tag.
				successful = scheduler.scheduleRepeatable(ByteUtils.makeLong(sessionId, nextTag), timeout, data, new Boolean(true), ByteUtils.makeLong(length, 0), false);
			}
		}

		return successful;
	}

	final boolean setUnrecvTimerSafely(int sessionId)
	{
		boolean successful = false;
		if (running)
		{
			int shardId = sessionId >> 24;
			Shard shard = shards[shardId];
			shard.sessionLock.enter("SXIoFrame safeSetUnrecvTimer session id:" + sessionId);
			try
			{
				Session session = (Session)shard.sessions.get(sessionId);
				if (session != null)
				{
					// First check in 30000 ms with a 30000 ms period; onTimer reschedules for any
					// remainder until 30000 ms pass without a receive.
					successful = scheduler.scheduleRepeatable(ByteUtils.makeLong(sessionId, Integer.MIN_VALUE), 30000L, null, null, 30000L, false);
				}
			}
			finally
			{
				shard.sessionLock.leave("SXIoFrame safeSetUnrecvTimer session id:" + sessionId);
			}
		}

		return successful;
	}

}
