/*
 * Empty Callback methods, so a subclass overrides only the notifications it needs.
 */
package com.b.c.net;

import com.net.channel.IoResult;

class NoOpCallback implements Callback {
    @Override
    public void onData(int command, byte[] bytes, int length) {
    }

    @Override
    public void onResult(IoResult result) {
    }

    @Override
    public void onTimeout() {
    }
}
