/*
 * Checks TimerScheduler with real timers and sleeps well beyond each delay. A recording callback
 * turns each firing into one string of key and three values, kept in a synchronized list.
 */
package com.app.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class TimerSchedulerTest {
    private final List<String> fired = Collections.synchronizedList(new ArrayList<String>());
    private final Callback record = (key, first, second, third) -> fired.add(key + " " + first + " " + second + " " + third);

    private static void sleep(long millis) throws InterruptedException {
        Thread.sleep(millis);
    }

    @Test
    public void onceFiresOnceWithItsValues() throws Exception {
        TimerScheduler scheduler = new TimerScheduler();
        // Scheduling before init is refused with false, and only the first init returns true.
        assertFalse(scheduler.scheduleOnce(1, 10, "a", "b", 3, record));
        assertTrue(scheduler.init());
        assertFalse(scheduler.init());
        // A 20 ms one-shot with key 7 reports exactly its own values, once, within the 300 ms
        // wait.
        assertTrue(scheduler.scheduleOnce(7, 20, "a", "b", 9, record));
        sleep(300);
        assertEquals(Collections.singletonList("7 a b 9"), fired);
    }

    @Test
    public void repeatFiresUntilItsLowKeyIsCancelled() throws Exception {
        TimerScheduler scheduler = new TimerScheduler();
        scheduler.init();
        scheduler.setCallback(record);
        // The key is made from 5 and 1, yet cancelTasks(5) below stops it.
        long key = ByteUtils.makeLong(5, 1);
        // Every 20 ms gives at least 3 firings in 150 ms; the 1000 ms one-shot is cancelled before
        // it is due, so the count must stay put through the next 1200 ms.
        assertTrue(scheduler.scheduleRepeatable(key, 20, null, null, 0, true));
        assertTrue(scheduler.scheduleRepeatable(ByteUtils.makeLong(6, 2), 1000, null, null, 0, false));
        sleep(150);
        assertTrue(scheduler.cancelTasks(5));
        assertTrue(scheduler.cancelTasks(6));
        int count = fired.size();
        assertTrue(count >= 3);
        sleep(1200);
        assertEquals(count, fired.size());
    }

    @Test
    public void aSecondTaskUnderTheSameKeyReplacesTheFirst() throws Exception {
        TimerScheduler scheduler = new TimerScheduler();
        scheduler.init();
        scheduler.setCallback(record);
        // Had the 100 ms repeat stayed, it would have fired within 300 ms; the 1000 ms one-shot
        // under key 5 replaced it and is not yet due, so nothing fires.
        assertTrue(scheduler.scheduleRepeatable(5, 100, "old", null, 0, true));
        assertTrue(scheduler.scheduleRepeatable(5, 1000, "new", null, 0, false));
        sleep(300);
        assertEquals(Collections.emptyList(), fired);
    }

    /**
     * A zero delay is refused with AssertionFailure rather than firing at once.
     */
    @Test(expected = AssertionFailure.class)
    public void aDelayOfZeroIsRefused() {
        TimerScheduler scheduler = new TimerScheduler();
        scheduler.init();
        scheduler.scheduleOnce(1, 0, null, null, 0, record);
    }
}
