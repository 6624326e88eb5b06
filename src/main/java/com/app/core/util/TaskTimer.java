/*
 * A java.util.Timer, which runs its tasks on one background thread, plus an atomic count of
 * pending tasks. TimerScheduler reads the count to pick a timer and adjusts it on schedule, run
 * and cancel.
 */
package com.app.core.util;

import java.util.Timer;
import java.util.concurrent.atomic.AtomicInteger;

final class TaskTimer extends Timer {

    final TimerScheduler manager;
    AtomicInteger taskCount;

    private TaskTimer(TimerScheduler manager) {
        super();
        this.taskCount = new AtomicInteger(0);
        this.manager = manager;
    }

    TaskTimer(TimerScheduler manager, byte n) {
        this(manager);
    }
}
