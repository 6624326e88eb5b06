/*
 * Carries the channel and target address for one ConnectThread.
 */
package com.net.channel;

import java.net.SocketAddress;

final class ConnectRequest {
	final ChannelManager owner;
	TcpChannel channel;
	SocketAddress address;

	ConnectRequest(ChannelManager mgr) {
		this.owner = mgr;
	}
}
