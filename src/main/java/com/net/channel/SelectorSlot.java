/*
 * Per-shard selector state: the Selector, the queue of pending ChannelOperations, and the loop
 * thread's id, which stays 0 until runSelectLoop records it.
 */
package com.net.channel;

import java.nio.channels.Selector;
import java.util.Queue;

final class SelectorSlot extends Shard {
	final ChannelManager owner;
	Selector selector;
	Queue queue;
	long threadId;

	SelectorSlot(ChannelManager mgr) {
		super(mgr);
		this.queue = null;
		this.selector = null;
		this.threadId = 0L;
		this.owner = mgr;
	}
}
