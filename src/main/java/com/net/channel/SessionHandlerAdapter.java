/*
 * No-op SessionHandler: every callback does nothing and onData returns 0, so subclasses override
 * only the callbacks they need.
 */
package com.net.channel;

public class SessionHandlerAdapter implements SessionHandler {

	@Override
	public int onData(IoResult result, IoSession id, byte[] data, int offset, int length)
	{
		return 0;
	}

	@Override
	public void onIdle(IoSession session)
	{

	}

	@Override
	public void onResult(IoResult result, IoSession channelid)
	{

	}

	@Override
	public void onEvent(IoSession session, int event, Object args)
	{

	}

	@Override
	public void onEnd(IoResult r, IoSession s)
	{

	}
}
