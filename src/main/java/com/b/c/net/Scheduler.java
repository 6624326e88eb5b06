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
    public final void onFire(long eventId, Object extraData, Object kind, long timestamp) {
        Message msg = Message.obtain();
        msg.what = 100;
        msg.arg1 = (int) eventId;
        msg.obj = new Pair(extraData, kind);
        owner.handler.sendMessage(msg);
    }
}
