package com.b.c.net;

import android.os.Message;

import com.app.net.buffer.Pair;
import com.sdk.io.util.TimerListener;

final class Scheduler implements TimerListener {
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
