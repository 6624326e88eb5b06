/*
 * Wraps a ReentrantLock with console messages before and after each acquire and release, so the
 * log shows where a thread waits for the lock.
 */
package com.app.core.util;

import java.util.concurrent.locks.ReentrantLock;

public final class LoggingLock {
    public final ReentrantLock lock;

    public LoggingLock() {
        this.lock = new ReentrantLock();
    }

    public final void enter(String msg) {
		System.out.println(msg + " Begin Entry Lock.");
        this.lock.lock();
		System.out.println(msg + " End Entry Lock.");
	}

    public final void leave(String msg) {
		System.out.println(msg + " Begin Leave Lock.");
        // Must run on the thread holding the lock, once per enter, since ReentrantLock.unlock
        // throws IllegalMonitorStateException otherwise.
        this.lock.unlock();
		System.out.println(msg + " End Leave Lock.");
	}
}
