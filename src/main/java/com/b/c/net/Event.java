package com.b.c.net;

import com.net.channel.IoResult;

/**
 * kind is 1 for a connect result, 2 for receive-idle or end, 3 for a data frame and 4 for a session event.
 */
final class Event {
    final NetworkManager owner;
    public byte[] data;
    public IoResult result;
    public int subtype;
    public Object extra;
    public int kind;
    public int command;
    public int connectionId;

    Event(NetworkManager networkManager) {
        owner = networkManager;
    }
}
