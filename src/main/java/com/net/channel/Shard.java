/*
 * One partition of a manager's sessions: a map from session id to Session, guarded by its own
 * lock.
 */
package com.net.channel;

import com.app.core.util.LoggingLock;

import java.util.HashMap;

public class Shard
{
	final SessionManager manager;
	final LoggingLock sessionLock;
	final HashMap sessions;

	protected Shard(SessionManager manager)
	{
		this.manager = manager;
		sessionLock = new LoggingLock();
		sessions = new HashMap();
	}
}
