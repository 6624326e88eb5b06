/*
 * Frames the TCP byte stream and hands every session callback to MessageHandler as an Event tagged
 * with the session id. Each frame is an 8-byte header followed by a body whose length the header
 * gives. onData waits until a whole frame is buffered, copies the body out and requests the next
 * header. Connect results, idle, end and session events become Event kinds 1, 2, 2 and 4.
 * sendPacket writes the header in place in front of a caller's body and sends both together.
 */
package com.b.c.net;

import android.os.Message;

import com.app.net.buffer.ByteBuf;
import com.net.channel.IoResult;
import com.net.channel.IoSession;
import com.net.channel.SessionHandlerAdapter;

final class SocketHandler extends SessionHandlerAdapter {
    final NetworkManager owner;

    SocketHandler(NetworkManager networkManager) {
        owner = networkManager;
    }

    @Override
    public final int onData(IoResult result, IoSession session, byte[] buffer, int offset, int length) {
        // 8-byte frame header: command at +2, body length at +4
        int command = ByteBuf.getUnsignedShort(buffer, offset + 2);
        int bodyLength = ByteBuf.getIntLE(buffer, offset + 4);
        // A negative length, or one whose frame size would overflow an int, closes the session
        // instead of reading.
        if (bodyLength < 0 || bodyLength > Integer.MAX_VALUE - 8) {
            owner.core.closeSession(session);
            return 0;
        }
        int frameSize = bodyLength + 8;
        // With too few bytes it asks for the whole frame and consumes nothing: a body length of 20
        // gives frameSize 28, so 16 buffered bytes lead to requestBytes(28) and a return of 0.
        if (length < frameSize) {
            session.requestBytes(frameSize);
            return 0;
        }
        Event event = new Event(owner);
        event.kind = 3;
        event.result = result;
        event.connectionId = session.getSessionId();
        event.command = command;
        // Only the body is copied; the command is taken from the header.
        event.data = new byte[bodyLength];
        System.arraycopy(buffer, offset + 8, event.data, 0, bodyLength);
        Message msg = Message.obtain();
        msg.what = 101;
        msg.obj = event;
        owner.handler.sendMessage(msg);
        // Asks for the next 8-byte header before returning frameSize, the bytes this frame used.
        session.requestBytes(8);
        return frameSize;
    }

    @Override
    public final void onResult(IoResult result, IoSession session) {
        Event event = new Event(owner);
        event.kind = 1;
        // The connect result is passed on unchanged for the callbacks' onResult.
        event.result = result;
        event.connectionId = session.getSessionId();
        Message msg = Message.obtain();
        msg.what = 101;
        msg.obj = event;
        owner.handler.sendMessage(msg);
    }

    @Override
    public final void onIdle(IoSession session) {
        Event event = new Event(owner);
        event.kind = 2;
        // Idle is reported exactly like an end with IOF_TIMEOUT, so callbacks restart the
        // connection.
        event.result = IoResult.IOF_TIMEOUT;
        event.connectionId = session.getSessionId();
        Message msg = Message.obtain();
        msg.what = 101;
        msg.obj = event;
        owner.handler.sendMessage(msg);
    }

    @Override
    public final void onEvent(IoSession session, int event, Object payload) {
        Event evt = new Event(owner);
        evt.kind = 4;
        // The event number and payload are forwarded as they are; MessageHandler only acts on
        // subtype 1.
        evt.subtype = event;
        evt.extra = payload;
        evt.connectionId = session.getSessionId();
        Message msg = Message.obtain();
        msg.what = 101;
        msg.obj = evt;
        owner.handler.sendMessage(msg);
    }

    public final boolean sendPacket(int command, byte[] packet, int offset, int length, int timeout) {
        // With no current connection nothing is written and false is returned.
        if (owner.connection == null) {
            return false;
        }
        // Writes the 8-byte frame header in front of the body
        ByteBuf.putLowByte(packet, offset + 0, (short) 128);
        ByteBuf.putLowByte(packet, offset + 1, (short) 0);
        ByteBuf.putShortFromInt(packet, offset + 2, command);
        ByteBuf.putIntLE(packet, offset + 4, length);
        return owner.connection.send(packet, offset, length + 8, timeout);
    }

    @Override
    public final void onEnd(IoResult result, IoSession session) {
        Event event = new Event(owner);
        event.kind = 2;
        // The end result is stored, but callbacks only receive onTimeout, so the end of the
        // current connection makes the login session reconnect.
        event.result = result;
        event.connectionId = session.getSessionId();
        Message msg = Message.obtain();
        msg.what = 101;
        msg.obj = event;
        owner.handler.sendMessage(msg);
    }
}
