/*
 * Timer callback that ignores its arguments and calls the static SessionManager.reset, which is
 * not tied to the manager stored here.
 */
package com.net.channel;

import com.app.core.util.Callback;

final class ResetCallback
	implements Callback
{
	final SessionManager manager;

	ResetCallback(SessionManager manager)
	{
		this.manager = manager;
	}

	@Override
	public final void onFire(long tag, Object attachment1, Object attachment2, long attachment3)
	{
		SessionManager.reset();
	}
}
