/*
 * Turns a timer firing from the core into a what-100 message that carries the target handler and
 * its data. MessageHandler then calls that handler's handleEvent with the event number, cut to
 * int, as the type.
 */
package com.b.c.net;

import android.os.Message;

import com.app.net.buffer.Pair;
import com.app.core.util.Callback;

final class Scheduler implements Callback {
    final NetworkManager owner;

    Scheduler(NetworkManager networkManager) {
        owner = networkManager;
    }

    @Override
    public final void onFire(long event, Object handler, Object data, long param) {
        Message msg = Message.obtain();
        msg.what = 100;
        msg.arg1 = (int) event;
        msg.obj = new Pair(handler, data);
        owner.handler.sendMessage(msg);
    }
}
