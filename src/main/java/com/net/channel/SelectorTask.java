package com.net.channel;

import com.app.core.util.TaskSpawner;

/**
 * Runs each spawned task id through ChannelManager.dispatch.
 */
final class SelectorTask extends TaskSpawner {
	final ChannelManager owner;

	SelectorTask(ChannelManager mgr) {
		this.owner = mgr;
	}

	@Override
	protected final int runTask(int timerId, long msgType) {
		return this.owner.dispatch(timerId, msgType);
	}
}
