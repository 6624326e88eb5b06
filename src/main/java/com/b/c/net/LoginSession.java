/*
 * Runs the login handshake over the single connection held by NetworkHolder.instance. login picks
 * a server, stores the credentials in the manager and starts a connection. The connect result
 * arrives in onResult, which sends the login frame, and the reply (a command-6 frame) arrives in
 * onData, which reports to the listeners. state moves from 0 to 1 (connect requested), then 2
 * (login frame sent), then 3 (logged in), and falls back to 0 on a failure code, a redirect or a
 * retry. A failed connect, idle or end reconnects, and a missing network schedules a retry through
 * handleEvent. Every session receives every frame, which is why onData filters by command.
 */
package com.b.c.net;

import com.app.util.AppUtils;
import com.app.net.buffer.ByteBuf;
import com.app.net.buffer.GrowableByteBuf;
import com.app.core.util.Md5;
import com.b.c.api.LoginClient;
import com.b.c.api.LoginListener;
import com.net.channel.IoResult;
import com.net.channel.SessionType;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.LinkedList;

final class LoginSession extends NoOpCallback implements LoginClient, EventHandler {
    /**
     * Holds LoginListener objects without duplicates; it is iterated directly while notifying, so
     * a listener must not add or remove listeners from inside onLogin or onRedirect.
     */
    private final LinkedList listeners = new LinkedList();
    private int retries = 0;
    private byte[] payload = null;
    /**
     * 0 idle, 1 connect requested, 2 connected with the login frame sent, 3 logged in; login only
     * proceeds from 0.
     */
    int state = 0;
    /**
     * While set, every socket callback and scheduled retry here is ignored; login clears it.
     */
    private boolean closed = false;
    private int nameFieldSize = 32;

    /**
     * Without network it schedules event 2 after 3000 ms, which reaches handleEvent with delay 0,
     * and returns true. Otherwise it opens a fresh TCP session, and timeout is passed to connect
     * unchanged.
     */
    private boolean startConnection(int timeout) {
        boolean success = true;
        if (!AppUtils.isNetworkConnected(NetworkHolder.instance.context)) {
            // No network yet: retry later through a scheduled event
            NetworkHolder.instance.core.postEvent(2, 3000, this, Long.valueOf(0), 0L, true, NetworkHolder.instance.scheduler);
        } else {
            // Closing the earlier connection first gives each attempt a new session, and
            // MessageHandler drops events still queued under the old session id.
            NetworkHolder.instance.disconnect();
            NetworkManager manager = NetworkHolder.instance;
            String address = NetworkHolder.instance.host;
            int port = NetworkHolder.instance.port;
            if (manager.connection == null) {
                manager.connection = manager.core.openSession(SessionType.IST_TCP, manager.socketHandler);
                if (manager.connection != null) {
                    success = manager.connection.connect(address, port, timeout);
                } else {
                    success = false;
                }
            } else {
                success = false;
            }
            if (success) {
                // State 1 only means the connect was started; its outcome arrives later in
                // onResult.
                this.state = 1;
            }
        }
        return success;
    }

    /**
     * State is reset and the connection closed before listeners run, so a listener can call login
     * again at once.
     */
    private void notifyLogin(int status) {
        state = 0;
        NetworkHolder.instance.disconnect();
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((LoginListener) it.next()).onLogin(status);
        }
    }

    /**
     * The first 8 bytes are left free for the frame header that SocketHandler.sendPacket writes.
     * The username's bytes are cut or padded to nameFieldSize (32) bytes. The length passed
     * excludes those 8 reserved bytes.
     */
    private boolean sendLoginPacket(int timeout) {
        GrowableByteBuf buf = new GrowableByteBuf();
        buf.startWriting();
        buf.skip(8);
        buf.writeLong(2);
        buf.writeLong(1032);
        // getBytes uses the platform default charset.
        byte[] name = NetworkHolder.instance.username.getBytes();
        // A 5-byte name gives nameSize 5, so 5 bytes are copied and 27 skipped; a 40-byte name is
        // cut to its first 32 bytes.
        int nameSize = Math.min(name.length, nameFieldSize);
        buf.fillBytes(name, nameSize);
        buf.skip(nameFieldSize - nameSize);
        return NetworkHolder.instance.socketHandler.sendPacket(5, buf.getBuffer(), buf.getOffset(), buf.getPosition() - 8, timeout);
    }

    @Override
    public final int login(String serverList, String userId, String accessToken, String appId) {
        // A login that is connecting, sent or already done (state 1 to 3) returns 1 and changes
        // nothing.
        if (state != 0) {
            return 1;
        }
        // Uses the first "host:port" entry of the list
        String[] servers = serverList.split(";");
        int found = 0;
        int i = 0;
        while (i < servers.length) {
            String[] entry = servers[i].split(":");
            // Only an entry with exactly one colon splits into two parts: for "a;h1:80;h2:90" the
            // entry "a" is skipped and h1 with port 80 is used. A non-numeric port makes parseInt
            // throw NumberFormatException out of login.
            if (entry.length == 2) {
                NetworkHolder.instance.host = entry[0];
                NetworkHolder.instance.port = Integer.parseInt(entry[1]);
                found = 1;
                break;
            }
            i++;
        }
        // With no usable entry, host and port stay as they were and 1 is returned.
        if (found == 0) {
            return 1;
        }
        // The login parameters live in the shared manager; sendLoginPacket later reads username
        // from there.
        NetworkHolder.instance.token = "";
        NetworkHolder.instance.username = userId;
        NetworkHolder.instance.password = appId;
        NetworkHolder.instance.lastSeen = -1;
        NetworkHolder.instance.status = 2;
        retries = 0;
        appId = "";
        if (retries == 0) {
            appId = accessToken;
        }
        payload = new Md5().digest(appId, "ASCII");
        closed = false;
        // Returns 0 when a connect, or without network a scheduled retry, was started, and 1 when
        // the session could not be opened.
        if (!startConnection(0)) {
            i = 1;
        } else {
            i = 0;
        }
        return i;
    }

    @Override
    public final void onData(int command, byte[] data, int length) {
        // Only command-6 frames are handled here.
        if (command == 6 && !closed) {
            // The body starts with an int result code.
            ByteBuf buf = new ByteBuf(data, 0, length);
            int code = buf.readInt();
            // Code 0 is success: state becomes 3 and the connection stays open, unlike the failure
            // path.
            if (code == 0) {
                byte[] bArr = new byte[nameFieldSize];
                buf.readBytes(bArr, nameFieldSize);
                try {
                    new String(bArr, "UTF8");
                } catch (UnsupportedEncodingException e) {
                }
                state = 3;
                Iterator it = this.listeners.iterator();
                while (it.hasNext()) {
                    ((LoginListener) it.next()).onLogin(0);
                }
            } else if (code == 54) {
                // Code 54 resends the login frame with timeout 200 and leaves state unchanged.
                sendLoginPacket(200);
            } else if (code == 98) {
                // Code 98 resets and disconnects like a failure but calls onRedirect instead of
                // onLogin.
                state = 0;
                NetworkHolder.instance.disconnect();
                Iterator it = this.listeners.iterator();
                while (it.hasNext()) {
                    ((LoginListener) it.next()).onRedirect("http://www.portal.example");
                }
            } else {
                // Any other code is passed to onLogin as the failure status after disconnecting.
                notifyLogin(code);
            }
        }
    }

    @Override
    public final void onResult(IoResult result) {
        if (!closed) {
            // A successful connect moves to state 2 and sends the login frame; a failed one
            // reconnects at once with timeout 1000.
            if (result == IoResult.IOF_SUCCESS) {
                state = 2;
                sendLoginPacket(0);
            } else {
                startConnection(1000);
            }
        }
    }

    @Override
    public final boolean handleEvent(int type, Object data) {
        // Only type 2, the retry posted by startConnection, is handled; its data must be a Long
        // holding the connect timeout.
        if (type != 2) {
            return false;
        }
        if (!closed) {
            state = 0;
            startConnection(((Long) data).intValue());
        }
        // Type 2 counts as handled even while closed is set.
        return true;
    }

    @Override
    public final boolean addListener(LoginListener listener) {
        // A listener already in the list is not added again, and false is returned.
        return this.listeners.contains(listener) ? false : this.listeners.add(listener);
    }

    @Override
    public final void onTimeout() {
        // Idle and end both arrive here, so a quiet or dropped connection reconnects with timeout
        // 1000.
        if (!closed) {
            startConnection(1000);
        }
    }

    @Override
    public final void removeListener(LoginListener listener) {
        this.listeners.remove(listener);
    }
}
