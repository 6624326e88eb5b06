/*
 * Holds the shared network state: the I/O core, the socket handler that frames traffic, the
 * message handler that dispatches it, the scheduler for delayed events, and the login and device
 * sessions. The sessions reach it through NetworkHolder.instance and read and write its package
 * fields directly, such as connection, host, port and credentials. start must run before any
 * callback sees an event, because start is what registers the sessions and starts the core.
 */
package com.b.c.net;

import android.content.Context;

import com.b.c.api.ConnectionManager;
import com.b.c.api.Controller;
import com.b.c.api.LoginClient;
import com.net.channel.ChannelManager;
import com.net.channel.IoService;
import com.net.channel.IoSession;

import java.util.LinkedList;

public final class NetworkManager implements ConnectionManager {
    final IoService core = ChannelManager.factory.getManager();
    final SocketHandler socketHandler = new SocketHandler(this);
    final MessageHandler handler = new MessageHandler(this);
    final Scheduler scheduler = new Scheduler(this);
    final LinkedList callbacks = new LinkedList<>();
    final LinkedList listeners = new LinkedList();
    final LoginSession session = new LoginSession();
    private final DeviceSession settings = new DeviceSession();
    private boolean started = false;
    boolean fresh = true;
    /**
     * The current session; MessageHandler discards events tagged with any other session id.
     */
    IoSession connection = null;
    Context context = null;
    String token = "";
    String username = "";
    String password = "";
    String host = "";
    private String tag = "";
    int port = 0;
    private int mode = 0;
    private int errorCode = -1;
    int status = 0;
    long lastSeen = -1;

    NetworkManager() {
    }

    @Override
    public final Controller getSettings() {
        return this.settings;
    }

    /**
     * data needs 8 free bytes at itemOffset for the header, length counts only the body, and the
     * send timeout is 0.
     */
    public final boolean sendPacket(int command, byte[] data, int itemOffset, int length) {
        return this.socketHandler.sendPacket(command, data, itemOffset, length, 0);
    }

    @Override
    public final boolean start(Context ctx) {
        // Second and later calls return false and change nothing.
        if (started) {
            return false;
        }
        context = ctx;
        fresh = false;
        settings.context = ctx;
        callbacks.add(session);
        callbacks.add(settings);
        handler.removeMessages(0);
        core.start();
        started = true;
        return true;
    }

    @Override
    public final LoginClient getLoginClient() {
        return this.session;
    }

    public final void disconnect() {
        // Setting connection to null lets the next startConnection open a new session; with no
        // connection open this does nothing.
        if (connection != null) {
            core.closeSession(connection);
            connection = null;
        }
    }
}
