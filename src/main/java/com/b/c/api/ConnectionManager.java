/*
 * Starts the connection layer and hands out its device controller and login client.
 */
package com.b.c.api;

import android.content.Context;

public interface ConnectionManager {
    Controller getSettings();

    boolean start(Context ctx);

    LoginClient getLoginClient();
}
