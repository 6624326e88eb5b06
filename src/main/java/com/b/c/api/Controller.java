package com.b.c.api;

import com.app.device.model.CommandHeader;

/**
 * Settings side of a ConnectionManager, returned by NetworkManager.getSettings; Transport
 * listeners attach through addListener.
 */
public interface Controller {
    int sendRequest(String key, String value, String tag);

    int write(CommandHeader header);

    int buildHeader(short type, byte flags, byte flags2);

    int getState();

    int resolveCode(String text);

    int lookupCode(String text);

    boolean addListener(Transport transport);

    void removeListener(Transport transport);
}
