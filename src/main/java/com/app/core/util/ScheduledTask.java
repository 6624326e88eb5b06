/*
 * A TimerTask that carries a key, two objects and a long for one scheduled callback. It fires only
 * while its key is still in its scheduler's task map.
 */
package com.app.core.util;

import java.util.TimerTask;

final class ScheduledTask extends TimerTask {

    final TimerScheduler scheduler;
    /**
     * cancelTasks matches the low 32 bits of this key against its path argument.
     */
    long key;
    Object first;
    Object second;
    long third;
    boolean repeating;
    Callback listener;

    public ScheduledTask(TimerScheduler scheduler, long key, Object first, Object second, long third, boolean repeating, Callback callback) {
        this.scheduler = scheduler;
        this.key = key;
        this.first = first;
        this.second = second;
        this.third = third;
        this.repeating = repeating;
        this.listener = callback;
    }

    @Override
    public final void run() {
        // A key removed by cancelTasks or by an earlier one-shot run stops the call here.
        if (this.scheduler.tasks.containsKey(this.key)) {
            // A one-shot task drops its map entry and its timer's pending count before calling
            // out, so the count already excludes it while the callback runs.
            if (!this.repeating) {
                this.scheduler.tasks.remove(new Long(this.key));
                this.scheduler.timers[this.timerIndex].taskCount.getAndDecrement();
            }
            // startTime is static, so this records the scheduled time of the latest run across
            // every scheduler instance.
            TimerScheduler.startTime = this.scheduledExecutionTime();
            // The task's own listener wins. Otherwise the scheduler-wide callback is read at fire
            // time, and with neither set nothing is called.
            if (this.listener != null) {
                this.listener.onFire(this.key, this.first, this.second, this.third);
            } else if (this.scheduler.callback != null) {
                this.scheduler.callback.onFire(this.key, this.first, this.second, this.third);
            }
        }
    }

    /**
     * Index into scheduler.timers, set by scheduleTask before the task is scheduled.
     */
    int timerIndex;
}
