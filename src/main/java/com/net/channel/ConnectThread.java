/*
 * Starts a TCP connect off the caller's thread. Under the shard lock, it checks that the session
 * is still mapped, its socket open and unconnected and its state -1, then moves it to state 2 and
 * calls connectTo. On success it moves the session to state 3 and queues a type 0 operation for
 * the selector loop to finish. An unmapped session returns silently. Any other path that does not
 * queue calls onResult with IOF_FAIL, or IOF_TIMEOUT when the state is 5.
 */
package com.net.channel;

final class ConnectThread extends Thread {
	final ChannelManager owner;
	ConnectRequest request;

	ConnectThread(ChannelManager mgr) {
		this.request = null;
		this.owner = mgr;
	}

	@Override
	public final void run() {
		this.owner.connectThreads.add(this);
		this.connect();
		this.owner.connectThreads.remove(this);
	}

	private void connect() {
		TcpChannel session = this.request.channel;
		SelectorSlot slot = (SelectorSlot) this.owner.shards[session.sessionId >> 24];
		boolean needConnect = false;
		slot.sessionLock.lock.lock();

		try {
			if (slot.sessions.containsKey(Integer.valueOf(session.sessionId))) {
				if (session.socket.isOpen() && !session.socket.isConnected() && session.state == -1) {
					session.state = 2;
					needConnect = true;
				}
			} else {
				return;
			}
		} finally {
			slot.sessionLock.lock.unlock();
		}

		boolean connected = false;
		if (needConnect) {
			// connectTo runs without the lock, so the state is checked again afterwards, and a
			// change during the call, such as to 5, is reported as a failure.
			connected = session.connectTo(this.request.address);
			if (connected) {
				slot.sessionLock.lock.lock();

				try {
					if (slot.sessions.containsKey(Integer.valueOf(session.sessionId)) && session.state == 2) {
						session.state = 3;
						ChannelOperation regConnectEvent = new ChannelOperation(this.owner);
						regConnectEvent.channel = session;
						regConnectEvent.type = 0;
						slot.queue.add(regConnectEvent);
						slot.selector.wakeup();
						connected = true;
					} else {
						connected = false;
					}
				} finally {
					slot.sessionLock.lock.unlock();
				}
			}
		}

		if (!connected) {
			IoResult result = IoResult.IOF_FAIL;
			if (session.state == 5) {
				result = IoResult.IOF_TIMEOUT;
			}

			session.handler.onResult(result, session);
		}
	}
}
