/*
 * Manager-side contract: start the service, open and close sessions, look a session up by channel
 * id, and post delayed events that a listener receives.
 */
package com.net.channel;

import com.app.core.util.Callback;

public interface IoService
{
	public abstract IoSession openSession(SessionType type, SessionHandler handler);

	public abstract void closeSession(IoSession id);

	public abstract boolean postEvent(int event, int delay, Object handler, Object data, long param, boolean scheduled, Callback listener);

	public abstract IoSession openTcpSession(SessionType type, SessionHandler handler);

	public abstract boolean start();

	public abstract IoSession getSession(int channelId);
}
