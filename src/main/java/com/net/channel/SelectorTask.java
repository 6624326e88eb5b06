/*
 * Routes each spawned task to ChannelManager.dispatch, passing the task id and shard index through
 * unchanged.
 */
package com.net.channel;

import com.app.core.util.TaskSpawner;

final class SelectorTask extends TaskSpawner {
	final ChannelManager owner;

	SelectorTask(ChannelManager mgr) {
		this.owner = mgr;
	}

	@Override
	protected final int runTask(int taskId, long shardIndex) {
		return this.owner.dispatch(taskId, shardIndex);
	}
}
