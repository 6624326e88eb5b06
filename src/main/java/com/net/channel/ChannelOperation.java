/*
 * One queued selector request: type picks the action and channel its target.
 */
package com.net.channel;

final class ChannelOperation {
	int type;
	NioSession channel;
	final ChannelManager owner;

	ChannelOperation(ChannelManager mgr) {
		this.owner = mgr;
	}
}
