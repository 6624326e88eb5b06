/*
 * Runs nonblocking TCP sessions on NIO selectors. Each shard owns a session map guarded by its
 * lock, and shard 0 also owns a selector, an operation queue and a thread running runSelectLoop.
 * Threads other than the selector thread do not change selection keys: they queue a
 * ChannelOperation and call wakeup, and the loop applies queued operations after every select,
 * before handling ready keys. Connects start on a ConnectThread and finish in the loop. Writes
 * queue copied packets that drain on writable events. Reads happen only after requestBytes, and
 * deliverReceived passes data to onData once the requested count has arrived. Handler callbacks
 * run with the shard lock released.
 */
package com.net.channel;

import com.app.core.util.Assertions;
import com.app.core.util.TimerScheduler;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * NIO TCP session manager. Sessions live in shards picked by the top byte of the session id
 * (sessionId >> 24). Reads and writes of a shard's session map and of session state happen under
 * that shard's sessionLock.
 */
public final class ChannelManager extends SessionManager {
	/**
	 * Shared source whose getManager builds a fresh ChannelManager on every call.
	 */
	public static ManagerSource factory = new ChannelManagerFactory();
	private final SelectorTask selectorTask;
	/**
	 * Each ConnectThread adds itself here while its connect runs and removes itself when it ends.
	 */
	final CopyOnWriteArrayList connectThreads;

	public ChannelManager() {
		this.selectorTask = new SelectorTask(this);
		this.connectThreads = new CopyOnWriteArrayList();
		// A second TimerScheduler that fires resetCallback; start initializes it after the main
		// scheduler.
		this.delegate = new TimerScheduler();
		this.delegate.setCallback(this.resetCallback);
	}

	private int runSelectLoop(long shardId) {
		// start creates two shards, so shards.length - 1 is 1 and only shard 0 passes. Shard 1 has
		// no selector or queue, and any other index returns -1.
		if (shardId >= 0L && shardId < (long) (this.shards.length - 1)) {
			SelectorSlot slot = (SelectorSlot) this.shards[(int) shardId];
			// Lets writeToSession and requestBytes change interest ops directly when they run on
			// this thread, instead of queueing an operation.
			slot.threadId = Thread.currentThread().getId();
			// after a read the selector blocks until the next event, otherwise it polls every 100 ms
			boolean blockOnSelect = false;

			// The loop ends when running is cleared or select throws, and then the selector is
			// closed.
			while (this.running) {
				int readyCount;
				try {
					readyCount = blockOnSelect ? slot.selector.select() : slot.selector.select(100L);
				} catch (IOException e) {
					e.printStackTrace();
					break;
				}

				ChannelOperation op;
				while (true) {
					// Queued operations are drained after every select, whether or not keys are
					// ready. Every producer calls wakeup after adding, so a blocking select
					// returns to apply them.
					op = (ChannelOperation) slot.queue.poll();
					if (op == null) {
						break;
					}

					// Close is handled before the membership check because closeSession has
					// already removed the session from the map when it queues this operation.
					if (op.type == 3) {
						//CLOSE
						op.channel.closeSocket();
						if (op.channel.selectionKey != null && op.channel.selectionKey.isValid()) {
							op.channel.selectionKey.cancel();
						}
					} else {
						slot.sessionLock.lock.lock();

						try {
							// Registration ops are dropped if the session was removed or its state
							// no longer matches. A REG_WRITE queued in state 4 is ignored once the
							// session has moved to -1.
							if (slot.sessions.containsKey(Integer.valueOf(op.channel.sessionId))) {
								if (op.type == 0 && op.channel.state == 3) {
									//REG_CONNECT
									op.channel.selectionKey = op.channel.register(slot.selector, SelectionKey.OP_CONNECT, op.channel);
								} else if (op.type == 1 && op.channel.state == 4) {
									//REG_WRITE
									if (op.channel.selectionKey != null && op.channel.selectionKey.isValid()) {
										// A valid key gets OP_WRITE added to its interests, a null
										// key is registered fresh below, and a cancelled key gets
										// nothing.
										op.channel.selectionKey.interestOps(op.channel.selectionKey.interestOps() | SelectionKey.OP_WRITE);
									} else if (op.channel.selectionKey == null) {
										op.channel.selectionKey = op.channel.register(slot.selector, SelectionKey.OP_WRITE, op.channel);
									}
								} else if (op.type == 2 && op.channel.state == 4) {
									//REG_READ
									System.out.println("registerchannel REG_READ");
									if (op.channel.selectionKey != null && op.channel.selectionKey.isValid()) {
										op.channel.selectionKey.interestOps(op.channel.selectionKey.interestOps() | SelectionKey.OP_READ);
									} else if (op.channel.selectionKey == null) {
										op.channel.selectionKey = op.channel.register(slot.selector, SelectionKey.OP_READ, op.channel);
									}
								} else if (op.type == 4 && op.channel.state == 4) {
									//REG_ACCEPT
									op.channel.selectionKey = op.channel.register(slot.selector, SelectionKey.OP_ACCEPT, op.channel);
								}
							}
						} finally {
							slot.sessionLock.lock.unlock();
						}
					}
				}

				if (readyCount != 0) {
					Iterator iterator = slot.selector.selectedKeys().iterator();

					while (iterator.hasNext()) {
						if (!this.running) {
							break;
						}

						SelectionKey selectionkey = (SelectionKey) iterator.next();
						if (selectionkey.isValid()) {
							if (selectionkey.isConnectable()) {
								SocketChannel channel = (SocketChannel) selectionkey.channel();
								NioSession nioSession = (NioSession) selectionkey.attachment();
								SelectorSlot sessionSlot = (SelectorSlot) this.shards[nioSession.sessionId >> 24];
								boolean connected = false;
								// finishConnect is tried only while a connect is pending, and an
								// exception counts as a failed connect.
								if (channel.isConnectionPending()) {
									try {
										connected = channel.finishConnect();
									} catch (IOException e) {
										e.printStackTrace();
										connected = false;
									}
								}

								// result starts as IOF_FAIL, so a state 3 session whose connect
								// failed reports failure. notify stays false for states other than
								// 3 and 5, so no callback runs for them.
								IoResult result = IoResult.IOF_FAIL;
								boolean known = false;
								boolean notify = false;
								sessionSlot.sessionLock.lock.lock();

								try {
									if (sessionSlot.sessions.containsKey(Integer.valueOf(nioSession.sessionId))) {
										known = true;
										if (nioSession.state == 3) {
											nioSession.state = connected ? 4 : -1;
											nioSession.lastRecvTime = nioSession.lastSendTime = System.currentTimeMillis();
											notify = true;
											if (connected) {
												result = IoResult.IOF_SUCCESS;
											}
										} else if (nioSession.state == 5) {
											notify = true;
											nioSession.state = -1;
											result = IoResult.IOF_TIMEOUT;
										}
									}
								} finally {
									sessionSlot.sessionLock.lock.unlock();
								}

								if (known) {
									if (notify) {
										// onResult runs with the shard lock released, so handler
										// code that calls requestBytes or closeSession, which take
										// the same lock, does not run under it.
										nioSession.handler.onResult(result, nioSession);
									}

									// A failed connect cancels the key, while a successful one
									// only drops OP_CONNECT and keeps any other interests. Keys of
									// unmapped sessions are left as they are.
									if (selectionkey.isValid()) {
										if (!connected) {
											selectionkey.cancel();
										} else {
											selectionkey.interestOps(selectionkey.interestOps() & ~SelectionKey.OP_CONNECT);
										}
									}
								}

								blockOnSelect = false;
							} else if (selectionkey.isWritable()) {
								boolean writeFailed = false;
								NioSession writeSession = (NioSession) selectionkey.attachment();
								SelectorSlot writeSlot = (SelectorSlot) this.shards[writeSession.sessionId >> 24];
								writeSlot.sessionLock.lock.lock();

								try {
									if (writeSlot.sessions.containsKey(Integer.valueOf(writeSession.sessionId))
											&& writeSession.state == 4) {
										// Each writable event writes at most one buffer, and the
										// next queued packet is wrapped only once the current one
										// has been fully written.
										if (writeSession.byteBuffer.hasRemaining() || !writeSession.writeQueue.isEmpty()) {
											if (!writeSession.byteBuffer.hasRemaining()) {
												writeSession.byteBuffer = ByteBuffer.wrap((byte[]) writeSession.writeQueue.remove());
											}

											int written = writeSession.writeTo(writeSession.byteBuffer);
											// A negative count sets state -1, and onEnd runs after
											// the lock is released.
											if (written < 0) {
												System.out.println("Tcp Channel processWrite errorXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
												writeFailed = true;
												((Buffer) writeSession.byteBuffer).clear();
												writeSession.state = -1;
											} else {
												if (written != 0) {
													writeSession.lastSendTime = System.currentTimeMillis();
												}

												// OP_WRITE is cleared only once both the current
												// buffer and the queue are empty, so a partial write
												// keeps the key writable.
												if (!writeSession.byteBuffer.hasRemaining() && writeSession.writeQueue.isEmpty()) {
													if (selectionkey.isValid()) {
														selectionkey.interestOps(selectionkey.interestOps() & ~SelectionKey.OP_WRITE);
													}
												}
											}
										}
									}
								} finally {
									writeSlot.sessionLock.lock.unlock();
								}

								if (writeFailed) {
									writeSession.handler.onEnd(IoResult.IOF_FAIL, writeSession);
								}
							} else if (selectionkey.isReadable()) {
								blockOnSelect = true;

								// A fresh array per event means bytes handed to deliverReceived
								// are not overwritten by the next read.
								byte[] bytes = new byte[4096];
								ByteBuffer buffer = ByteBuffer.wrap(bytes);
								((Buffer) buffer).clear();
								NioSession readSession = (NioSession) selectionkey.attachment();
								SelectorSlot readSlot = (SelectorSlot) this.shards[readSession.sessionId >> 24];
								readSlot.sessionLock.lock.lock();
								// Here the lock is released explicitly on each branch, not by a
								// finally block, so any new branch must unlock it too.
								if (readSlot.sessions.containsKey(Integer.valueOf(readSession.sessionId))) {
									if (readSession.state != 4) {
										readSlot.sessionLock.lock.unlock();
									} else {
										// READ is cleared before delivery and re-armed below only
										// when deliverReceived returns true. Otherwise reading
										// waits for the next requestBytes call.
										readSession.selectionKey.interestOps(readSession.selectionKey.interestOps() & ~SelectionKey.OP_READ);
										// Reads up to 4096 bytes. A count of 0 or -1 (end of
										// stream or error) goes to the else branch below, which
										// ends the session.
										int count = readSession.readFrom(buffer);
										if (count > 0) {
											readSession.lastRecvTime = System.currentTimeMillis();

											// The lock is dropped first because deliverReceived
											// takes it itself and releases it around onData.
											readSlot.sessionLock.lock.unlock();
											if (this.deliverReceived(readSession, bytes, count)) {
												readSlot.sessionLock.lock.lock();

												try {
													if (readSlot.sessions.containsKey(Integer.valueOf(readSession.sessionId))
															&& readSession.state == 4) {
														// Re-arming is skipped if onData closed the session
														// or changed its state.
														readSession.selectionKey.interestOps(readSession.selectionKey.interestOps() | SelectionKey.OP_READ);
													}
												} finally {
													readSlot.sessionLock.lock.unlock();
												}
											}
										} else {
											// State -1 is set before onEnd, so later
											// writeToSession and requestBytes calls for this
											// session, which require state 4, are refused.
											readSession.state = -1;
											readSlot.sessionLock.lock.unlock();
											readSession.handler.onEnd(IoResult.IOF_FAIL, readSession);
										}
									}
								} else {
									readSlot.sessionLock.lock.unlock();
								}
							}
						}

						// The selector never clears its selected-key set itself, so a key left in
						// it would be handled again after the next select.
						iterator.remove();
					}
				}
			}

			try {
				// Closing the selector deregisters its keys. Close errors are ignored because the
				// loop is ending.
				slot.selector.close();
			} catch (IOException e) {
			}

			return 0;
		}

		return -1;
	}

	/**
	 * Passes received bytes to the handler in the amounts it asks for. requiredBytes holds the
	 * requested count; readBuffer, readOffset and readCapacity hold the buffered bytes, their count
	 * and the buffer size; delivering marks that onData is running. Returns true when another
	 * read should be armed.
	 */
	private boolean deliverReceived(NioSession session, byte[] data, int length) {
		SelectorSlot slot = (SelectorSlot) this.shards[session.sessionId >> 24];
		slot.sessionLock.lock.lock();
		if (slot.sessions.containsKey(session.sessionId) && session.state == 4) {
			Assertions.assertTrue(session.requiredBytes > 0);
			int required = session.requiredBytes;
			Assertions.assertFalse(session.delivering);
			Assertions.assertTrue(required > 0);
			// Example: requiredBytes 10, 4 bytes buffered and 8 just read gives total 12, so the
			// branch below delivers. With 3 read and nothing buffered, total 3 goes to the
			// buffering branch at the end.
			int total = session.readOffset + length;
			if (total >= required) {
				byte[] pending = session.readBuffer;
				int pendingCapacity = session.readCapacity;
				int pendingLength = session.readOffset;
				int offset = 0;
				// The buffered bytes now travel in pending and pendingLength. readOffset stays 0
				// until the end, which the check after onData expects.
				session.readOffset = 0;

				while (true) {
					// The request is reset and delivering set before each callback, so a
					// requestBytes call made inside onData only records the next count. The lock
					// is not held during onData.
					session.requiredBytes = 0;
					session.delivering = true;
					slot.sessionLock.lock.unlock();
					byte[] chunk;
					// On the first pass old and new bytes are joined: with 4 buffered and 8 new, a
					// 12-byte array goes out at offset 0, length 12. From requestBytes length is
					// 0, so the old buffer is delivered as it is.
					if (pendingLength > 0) {
						if (length > 0) {
							byte[] merged = new byte[total];
							System.arraycopy(pending, 0, merged, 0, pendingLength);
							System.arraycopy(data, offset, merged, pendingLength, length);
							pending = merged;
							pendingCapacity = total;
						}

						pendingLength = 0;
						length = total;
						chunk = pending;
					} else {
						chunk = data;
					}

					// onData returns how many bytes it used. During the call, a requestBytes only
					// records the next count, which is read back below.
					int consumed = session.handler.onData(IoResult.IOF_SUCCESS, session, chunk, offset, length);
					slot.sessionLock.lock.lock();
					// If onData closed the session or changed its state, nothing is saved and
					// false is returned, so no read is armed.
					if (!slot.sessions.containsKey(session.sessionId) || session.state != 4) {
						break;
					}

					int nextRequired = session.requiredBytes;
					Assertions.assertTrue(session.readOffset == 0);
					Assertions.assertTrue(session.delivering);
					session.delivering = false;
					// All bytes used: the old buffer is kept for reuse and readOffset becomes 0,
					// because pendingLength is 0 on every path that reaches here.
					if (consumed >= length) {
						session.readBuffer = pending;
						session.readOffset = pendingLength;
						session.readCapacity = pendingCapacity;
						slot.sessionLock.lock.unlock();
						return nextRequired > 0;
					}

					// Continuing the example: if onData used 10 of 12 and asked for 6 more, 2
					// bytes remain at offset 10. Since 2 is below 6, the loop does not run again.
					if (consumed > 0) {
						length -= consumed;
						offset += consumed;
						// When the leftover already covers the new request, onData is called again
						// on the same array without another read.
						if (session.requiredBytes > 0 && length >= session.requiredBytes) {
							data = chunk;
							continue;
						}
					}

					// Leftover bytes move to a new buffer sized for the next request. In the
					// example, capacity is max(6, 2) = 6 with readOffset 2, and true is returned
					// so reading is re-armed.
					if (length > 0) {
						session.readCapacity = nextRequired >= length ? nextRequired : length;
						session.readBuffer = new byte[session.readCapacity];
						System.arraycopy(chunk, offset, session.readBuffer, 0, length);
						session.readOffset = length;
					} else {
						session.readOffset = 0;
					}

					slot.sessionLock.lock.unlock();
					return nextRequired > 0;
				}

				slot.sessionLock.lock.unlock();
				return false;
			}

			// Here total is below required. A buffer of exactly required bytes collects what is
			// held plus the new data (3 of 10 gives readOffset 3), and true re-arms reading.
			Assertions.assertTrue(data != null && length > 0);
			byte[] collected = new byte[required];
			if (session.readOffset > 0) {
				System.arraycopy(session.readBuffer, 0, collected, 0, session.readOffset);
			}

			System.arraycopy(data, 0, collected, session.readOffset, length);
			session.readBuffer = collected;
			session.readCapacity = required;
			session.readOffset = total;
			slot.sessionLock.lock.unlock();
			return true;
		}

		slot.sessionLock.lock.unlock();
		return false;
	}

	/**
	 * Entry point for spawned tasks. Id 100 runs the selector loop of shard shardIndex; any other
	 * id, such as 101, returns -1 at once.
	 */
	public final int dispatch(int taskId, long shardIndex) {
		switch (taskId) {
			case 100:
				return this.runSelectLoop(shardIndex);
			default:
				return -1;
		}
	}

	@Override
	public final void closeSession(IoSession session) {
		// Nothing happens when stopped, for null, or for an unmapped id, so a second close of the
		// same id finds no entry and returns.
		if (this.running && session != null) {
			SessionType eType = session.getType();
			Session internalSession = null;
			SelectorSlot shard = (SelectorSlot) this.shards[session.getSessionId() >> 24];
			shard.sessionLock.lock.lock();

			try {
				internalSession = (Session) shard.sessions.get(Integer.valueOf(session.getSessionId()));
				if (internalSession != null) {
					internalSession.open = false;
					// Scheduled tasks for this id are cancelled and the entry removed before the
					// socket is touched, so lookups under the lock stop finding it.
					this.scheduler.cancelTasks(session.getSessionId());
					shard.sessions.remove(Integer.valueOf(session.getSessionId()));
				} else {
					return;
				}

				if (eType == SessionType.IST_TCP) {
					// For TCP, the socket close and key cancel are handed to the selector thread
					// through a type 3 operation.
					ChannelOperation tmp = new ChannelOperation(this);
					if (internalSession instanceof TcpChannel) {
						tmp.channel = (TcpChannel) internalSession;
					} else {
						internalSession.closeSocket();
					}

					tmp.type = 3;
					shard.queue.add(tmp);
					shard.selector.wakeup();
					return;
				}

				// Other session types close their socket here, on the calling thread.
				internalSession.closeSocket();
				return;
			} finally {
				shard.sessionLock.lock.unlock();
			}

		}
	}

	@Override
	final boolean writeToSession(Shard shard, Session iSession, byte[] writeBuffer, int offset, int length) {
		boolean flg;
		// Returns false unless the session is a TcpChannel in state 4 with an open, connected
		// socket.
		if (iSession instanceof TcpChannel) {
			if (iSession.state != 4) {
				flg = false;
			} else {
				TcpChannel session = (TcpChannel) iSession;
				if (session.socket.isOpen() && session.socket.isConnected()) {
					// The bytes are copied, so the caller may reuse writeBuffer once this returns.
					byte[] packet = new byte[length];
					System.arraycopy(writeBuffer, offset, packet, 0, length);
					session.writeQueue.add(packet);
					// OP_WRITE is requested only when not already set, because an armed key keeps
					// draining the queue until it is empty.
					if ((session.selectionKey.interestOps() & SelectionKey.OP_WRITE) == 0) {
						SelectorSlot sockConsumerSlot = (SelectorSlot) shard;
						if (Thread.currentThread().getId() != sockConsumerSlot.threadId) {
							ChannelOperation op = new ChannelOperation(this);
							op.channel = session;
							op.type = 1;
							sockConsumerSlot.queue.add(op);
							sockConsumerSlot.selector.wakeup();
						} else {
							session.selectionKey.interestOps(session.selectionKey.interestOps() | SelectionKey.OP_WRITE);
						}
					}

					flg = true;
				} else {
					flg = false;
				}
			}
		} else {
			flg = false;
		}

		return flg;
	}

	@Override
	final boolean connectSession(Session iSession, SocketAddress address) {
		// Only TCP sessions connect. Each call starts its own ConnectThread and returns true
		// before the connect is attempted.
		boolean flg = false;
		SessionType type = iSession.getType();
		if (type == SessionType.IST_TCP) {
			ConnectRequest connReq = new ConnectRequest(this);
			connReq.channel = (TcpChannel) iSession;
			connReq.address = address;
			ConnectThread connThread = new ConnectThread(this);
			connThread.request = connReq;
			connThread.start();
			flg = true;
		}

		return flg;
	}

	@Override
	public final IoSession openTcpSession(SessionType type, SessionHandler handler) {
		TcpChannel channel = null;
		if (this.running) {
			if (type == SessionType.IST_TCP) {
				// A result of -1 leaves channel null, and null is returned.
				int shardIdx = this.leastLoadedShard(this.shards.length - 1);
				if (shardIdx != -1) {
					// Every lookup finds a session's shard with sessionId >> 24, so this id must
					// yield shardIdx that way.
					int sessionId = this.nextSessionId(type.ordinal(), shardIdx);

					Shard shard = this.shards[shardIdx];
					try {
						// If opening the socket fails, channel is still null and null is returned
						// without mapping anything.
						channel = new TcpChannel(this, sessionId, handler);
					} catch (IOException e) {
						e.printStackTrace();
						return channel;
					}
					shard.sessionLock.lock.lock();

					try {
						shard.sessions.put(Integer.valueOf(sessionId), channel);
						channel.open = true;
					} finally {
						shard.sessionLock.lock.unlock();
					}
				}
			} else {
				Assertions.assertFalse(true);
			}
		}
		return channel;
	}

	@Override
	public final boolean start() {
		// A second start while running returns false without changing anything.
		if (!this.running) {
			this.running = true;
			// This system property tells Java networking not to prefer IPv6 addresses, and it
			// applies to the whole JVM.
			System.setProperty("java.net.preferIPv6Addresses", "false");
			this.shards = new Shard[2];

			for (int i = 0; i < this.shards.length; ++i) {
				this.shards[i] = new SelectorSlot(this);
				// Index 0 gets a queue, a selector and task id 100, which runs runSelectLoop.
				// Index 1 gets neither, and its task id 101 makes dispatch return -1 at once.
				if (i != 1) {
					((SelectorSlot) this.shards[i]).queue = new ConcurrentLinkedQueue();

					try {
						((SelectorSlot) this.shards[i]).selector = Selector.open();
					} catch (IOException e) {
						e.printStackTrace();
						return false;
					}

					this.selectorTask.spawn(100, "ChannelMgr_Selector" + Integer.toString(i));
				} else {
					this.selectorTask.spawn(101, "ChannelMgr_UdpReceive");
				}
			}

			this.scheduler.setCallback(this.forwardingListener);
			this.scheduler.init();
			this.delegate.init();
			return this.running;
		} else {
			return false;
		}
	}

	/**
	 * Stores count in requiredBytes as the byte count to wait for before onData, and arms reading.
	 * Returns false when not running, when the session is missing, not in state 4 or not a
	 * TcpChannel, or when a request is already pending. Zero stores 0 and returns true without
	 * arming.
	 */
	@Override
	final boolean requestBytes(int sessionId, int count) {
		if (!this.running) {
			return false;
		} else {
			SelectorSlot shard = (SelectorSlot) this.shards[sessionId >> 24];
			shard.sessionLock.lock.lock();
			Session session = (Session) shard.sessions.get(Integer.valueOf(sessionId));
			if (session != null && session.state == 4) {
				if (session instanceof TcpChannel) {
					TcpChannel channel = (TcpChannel) session;
					// requiredBytes goes back to 0 only inside deliverReceived, just before
					// onData.
					if (channel.requiredBytes > 0) {
						shard.sessionLock.lock.unlock();
						return false;
					} else {
						channel.requiredBytes = count;
						if (count == 0) {
							shard.sessionLock.lock.unlock();
							return true;
						} else if (channel.delivering) {
							shard.sessionLock.lock.unlock();
							return true;
						} else {
							// Enough is already buffered, so it is delivered from the buffer after
							// the lock is released. A further request made in onData arms reading.
							if (channel.readOffset >= count) {
								shard.sessionLock.lock.unlock();
								// With data null and length 0, only the buffered bytes are
								// delivered. A true result queues REG_READ (type 2) even when
								// called on the selector thread.
								if (this.deliverReceived(channel, (byte[]) null, 0)) {
									ChannelOperation readEvent = new ChannelOperation(this);
									readEvent.channel = channel;
									readEvent.type = 2;
									shard.queue.add(readEvent);
									shard.selector.wakeup();
								}
							} else {
								if (Thread.currentThread().getId() == shard.threadId) {
									channel.selectionKey.interestOps(channel.selectionKey.interestOps() | SelectionKey.OP_READ);
								} else {
									ChannelOperation waitEvent = new ChannelOperation(this);
									waitEvent.channel = channel;
									waitEvent.type = 2;
									System.out.println("register queueWaitRegEvent.add REG_READ");
									shard.queue.add(waitEvent);
									shard.selector.wakeup();
								}

								shard.sessionLock.lock.unlock();
							}

							return true;
						}
					}
				} else {
					shard.sessionLock.lock.unlock();
					return false;
				}
			} else {
				shard.sessionLock.lock.unlock();
				return false;
			}
		}
	}

	@Override
	public final IoSession getSession(int sessionId) {
		if (!this.running) {
			return null;
		} else {
			// Returns null when the id is not mapped.
			Shard shard = this.shards[sessionId >> 24];
			shard.sessionLock.lock.lock();

			IoSession found;
			try {
				found = (IoSession) shard.sessions.get(Integer.valueOf(sessionId));
			} finally {
				shard.sessionLock.lock.unlock();
			}

			return found;
		}
	}
}
