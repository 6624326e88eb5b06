/*
 * Schedules keyed one-shot or repeating callbacks on TaskTimer instances created by init. Each
 * scheduling call wraps its arguments in a ScheduledTask and places it on the timer with the
 * fewest pending tasks. It records the task in tasks by key, replacing and cancelling any task
 * already under that key. ScheduledTask.run consults that map and the per-timer counts. Until init
 * runs, timers is null, and scheduling and cancelling return false without acting.
 */
package com.app.core.util;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class TimerScheduler {

    /**
     * Static, so shared by all instances; set by init and by each task run.
     */
    static long startTime = System.currentTimeMillis();
    private boolean initialized;
    TaskTimer[] timers;
    Callback callback;
    /**
     * Maps a boxed Long key to its live ScheduledTask; a key holds at most one task.
     */
    final ConcurrentHashMap tasks;

    public TimerScheduler() {
        this.initialized = false;
        this.timers = null;
        this.callback = null;
        this.tasks = new ConcurrentHashMap();
    }

    private boolean scheduleTask(long key, long delay, long period, Object param1, Object param2, long param3, boolean repeat, Callback callback) {
        ScheduledTask newTask = new ScheduledTask(this, key, param1, param2, param3, repeat, callback);
        boolean scheduled = false;
        // Ties go to the lowest index and a zero count ends the search early: counts 3, 1, 1 pick
        // index 1.
        int minGroup = 0;
        int minCount = Integer.MAX_VALUE;

        // pick the timer with the fewest pending tasks
        for (int i = 0; i < this.timers.length; ++i)
            if (this.timers[i].taskCount.intValue() < minCount) {
                minGroup = i;
                minCount = this.timers[i].taskCount.intValue();
                if (minCount == 0) {
                    break;
                }
            }

        // The chosen timer's count rises before the map insert; for a replaced key the old task's
        // own timer is then decremented, keeping both counts right.
        this.timers[minGroup].taskCount.getAndIncrement();
        // A key already in the map is replaced by the new task; the old one is cancelled and
        // uncounted.
        ScheduledTask oldTask = (ScheduledTask) this.tasks.put(new Long(key), newTask);
        if (oldTask != null) {
            oldTask.cancel();
            this.timers[oldTask.timerIndex].taskCount.getAndDecrement();
        }
        // run and later cancels use timerIndex to find which count to decrement, so it is set
        // before the timer can run the task.
        newTask.timerIndex = minGroup;
        if (repeat) {
            // Repeating tasks run every period milliseconds after the first delay; both public
            // methods pass delay as the period.
            this.timers[minGroup].schedule(newTask, delay, period);
            scheduled = true;
        } else {
            this.timers[minGroup].schedule(newTask, delay);
            scheduled = true;
        }
        return scheduled;
    }

    public final void setCallback(Callback callback) {
        this.callback = callback;
    }

    public final boolean init() {
        boolean init = false;
        if (!this.initialized) {
            // Only the first call creates timers; later calls return false and leave the timers
            // and startTime as they are.
            startTime = System.currentTimeMillis();
            this.timers = new TaskTimer[1];

            // The loop bound fixes the number of timers at one, matching the array size.
            for (int i = 0; i <= 0; ++i) {
                this.timers[i] = new TaskTimer(this, (byte) 0);
            }
            this.initialized = true;
            init = true;
        }
        return init;
    }

    public final boolean cancelTasks(int path) {
        boolean canceled = false;
        if (this.timers != null) {
            Iterator entries = this.tasks.entrySet().iterator();

            while (entries.hasNext()) {
                Map.Entry entry = (Map.Entry) entries.next();
                ScheduledTask task = (ScheduledTask) entry.getValue();
                // Only the low 32 bits of the key are compared, so key 0x0000000500000007 matches
                // path 7.
                int value = (int) (task.key & 0xFFFFFFFFL);
                if (value == path) {
                    // ConcurrentHashMap supports removal through its entry iterator, and iteration
                    // continues over the remaining entries.
                    entries.remove();
                    task.cancel();
                    this.timers[task.timerIndex].taskCount.getAndDecrement();
                }
            }
            // true means the scheduler was initialized, not that any task matched.
            canceled = true;
        }
        return canceled;
    }

    public final boolean scheduleOnce(long key, long delay, Object param1, Object param2, long param3, Callback callback) {
        boolean scheduled = false;
        if (this.timers != null) {
            // A delay of zero or less throws AssertionFailure.
            Assertions.assertTrue(delay > 0);
            scheduled = this.scheduleTask(key, delay, delay, param1, param2, param3, false, callback);
        }
        return scheduled;
    }

    public final boolean scheduleRepeatable(long key, long delay, Object param1, Object param2, long param3, boolean repeat) {
        boolean scheduled = false;
        if (this.timers != null) {
            Assertions.assertTrue(delay > 0);
            // With repeat false this schedules a one-shot task that, unlike scheduleOnce, has no
            // per-task callback and fires the scheduler-wide one.
            scheduled = this.scheduleTask(key, delay, delay, param1, param2, param3, repeat, null);
        }
        return scheduled;
    }
}
