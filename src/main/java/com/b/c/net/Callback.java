/*
 * Connect-result, data-frame and timeout notifications that MessageHandler fans out to each
 * registered session.
 */
package com.b.c.net;

import com.net.channel.IoResult;

interface Callback {
    void onData(int command, byte[] data, int length);

    void onResult(IoResult result);

    void onTimeout();
}
