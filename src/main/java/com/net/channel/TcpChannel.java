/*
 * Wraps one nonblocking SocketChannel as an NioSession and gives the selector loop its read,
 * write, register, connect and close operations. I/O failures are printed and turned into return
 * values instead of thrown: -1 from readFrom and writeTo, null from register, false from
 * connectTo.
 */
package com.net.channel;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.LinkedList;

final class TcpChannel extends NioSession {
	final SocketChannel socket;

	public TcpChannel(ChannelManager mgr, int sessionId, SessionHandler handler) throws IOException {
		super(mgr, sessionId, handler);
		// Allocating one byte and flipping leaves position and limit at 0, so the write path sees
		// nothing remaining and takes the first packet from writeQueue.
		this.byteBuffer = ByteBuffer.allocate(1);
		((Buffer) this.byteBuffer).flip();
		this.writeQueue = new LinkedList();
		// An IOException from opening or configuring the socket propagates, and openTcpSession
		// then returns null.
		this.socket = SocketChannel.open();
		this.socket.configureBlocking(false);
	}

	@Override
	final int readFrom(ByteBuffer buffer) {
		int read;

		try {
			// read returns -1 at end of stream, which the selector loop treats like an error.
			read = this.socket.read(buffer);
		} catch (IOException e) {
			e.printStackTrace();
			read = -1;
		}

		return read;
	}

	@Override
	final SelectionKey register(Selector selector, int interestSet, Object attachment) {
		if (this.socket.isOpen()) {
			try {
				return this.socket.register(selector, interestSet, attachment);
			} catch (ClosedChannelException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	@Override
	final void closeSocket() {
		try {
			this.socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	final boolean connectTo(SocketAddress address) {
		try {
			// In nonblocking mode connect may return false while the connection is still pending.
			// That still counts as success here, and the selector loop completes it with
			// finishConnect.
			this.socket.connect(address);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	final int writeTo(ByteBuffer buffer) {
		int written;

		try {
			written = this.socket.write(buffer);
		} catch (IOException e) {
			e.printStackTrace();
			written = -1;
		}

		return written;
	}

	@Override
	public final String toString() {
		return this.socket.toString();
	}
}
