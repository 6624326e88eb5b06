/*
 * Adapts the scheduler's Callback to SessionManager: each timer fire is passed unchanged to
 * onTimer on the manager given at construction.
 */
package com.net.channel;

import com.app.core.util.Callback;

final class ForwardingListener implements Callback
{
    final SessionManager manager;

    ForwardingListener(SessionManager manager)
    {
        this.manager = manager;
    }

    @Override
    public final void onFire(long tag, Object attachment1, Object attachment2,
            long attachment3)
    {
        manager.onTimer(tag, attachment1, attachment2, attachment3);
    }
}
