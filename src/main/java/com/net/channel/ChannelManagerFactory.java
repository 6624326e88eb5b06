/*
 * Supplies a new ChannelManager on each getManager call.
 */
package com.net.channel;

final class ChannelManagerFactory implements ManagerSource {
	@Override
	public final IoService getManager() {
		return new ChannelManager();
	}
}
