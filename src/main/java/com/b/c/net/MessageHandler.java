/*
 * Moves network work out of the session callbacks and into this Handler's messages. A what-100
 * message carries a scheduled event to its EventHandler, and a what-101 message carries an Event
 * from SocketHandler. Events from any session other than the manager's current connection only
 * close that session. The rest are passed by kind to every Callback in owner.callbacks, in
 * registration order, which puts the login session first once start has run. After a successful
 * connect it arms the session's timers and asks for the first 8-byte header, and session event 1
 * is answered with an empty command-3 frame.
 */
package com.b.c.net;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.app.net.buffer.GrowableByteBuf;
import com.app.net.buffer.Pair;
import com.net.channel.IoResult;

import java.util.Iterator;

@SuppressLint({"HandlerLeak"})
final class MessageHandler extends Handler {
    final NetworkManager owner;

    MessageHandler(NetworkManager networkManager) {
        owner = networkManager;
    }

    @Override
    public final void handleMessage(Message msg) {
        int i = 0;
        Event event;
        switch (msg.what) {
            case 100:
                Pair pair = (Pair) msg.obj;
                ((EventHandler) pair.getFirst()).handleEvent(msg.arg1, pair.getSecond());
                return;
            case 101:
                event = (Event) msg.obj;
                // Events from a stale session only close that session
                if (owner.connection == null || event.connectionId != owner.connection.getSessionId()) {
                    // A null connection also counts as stale, so nothing queued before a
                    // disconnect reaches the callbacks.
                    owner.core.closeSession(owner.core.getSession(event.connectionId));
                    return;
                } else if (event.kind == 1) {
                    Iterator it = owner.callbacks.iterator();
                    while (it.hasNext()) {
                        ((com.b.c.net.Callback) it.next()).onResult(event.result);
                    }
                    // Timers are armed and the first header requested only after a successful
                    // connect; a failure is left to the callbacks, which reconnect.
                    if (event.result == IoResult.IOF_SUCCESS) {
                        owner.connection.setUnrecvTimer();
                        // fresh stays true until start runs, so the timer is 1500 before start and
                        // 10000 after it.
                        if (!owner.fresh) {
                            i = 10000;
                        } else {
                            i = 1500;
                        }
                        owner.connection.setTimer(i, Integer.valueOf(0));
                        // The first read asks for exactly the 8 header bytes that
                        // SocketHandler.onData parses.
                        owner.connection.requestBytes(8);
                        return;
                    }
                    return;
                } else if (event.kind == 2) {
                    // Idle and end both arrive as kind 2, and every callback treats them as a
                    // timeout.
                    Iterator it = owner.callbacks.iterator();
                    while (it.hasNext()) {
                        com.b.c.net.Callback callback = (com.b.c.net.Callback) it.next();
                        callback.onTimeout();
                    }
                    return;
                } else if (event.kind == 3) {
                    Iterator it = owner.callbacks.iterator();
                    while (it.hasNext()) {
                        ((com.b.c.net.Callback) it.next()).onData(event.command, event.data, event.data.length);
                    }
                    return;
                } else if (event.kind == 4) {
                    if (event.subtype == 1) {
                        // Subtype 1 is answered with a frame whose body is empty: 8 bytes are
                        // reserved for the header, the length is 0 and the command is 3. Other
                        // subtypes are ignored.
                        GrowableByteBuf buf = new GrowableByteBuf();
                        buf.startWriting();
                        buf.skip(8);
                        owner.sendPacket(3, buf.getBuffer(), buf.getOffset(), buf.getPosition() - 8);
                        return;
                    }
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }
}
