package com.net.channel;

/**
 * Callbacks for one session. Receive-idle expiry arrives through onIdle.
 */
public interface SessionHandler
{

	public abstract int onData(IoResult result, IoSession id, byte[] data, int offset, int length);

	public abstract void onIdle(IoSession session);

	public abstract void onResult(IoResult result, IoSession session);

	public abstract void onEvent(IoSession session, int event, Object args);

	public abstract void onEnd(IoResult r, IoSession s);

}
