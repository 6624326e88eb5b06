/*
 * Starts named worker threads that each call the subclass's runTask with the given code and a
 * value of 0. It keeps the threads in a queue and returns the new thread's id.
 */
package com.app.core.util;

import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class TaskSpawner {

    private final ConcurrentLinkedQueue threads;

    public TaskSpawner() {
        this.threads = new ConcurrentLinkedQueue();
    }

    public final long spawn(int code, String name) {
        WorkerThread thread = new WorkerThread(this);
        thread.payload = null;
        thread.value = 0;
        thread.code = code;
        thread.setName(name);
        thread.startOnce();
        threads.add(thread);
        return thread.getId();
    }

    protected abstract int runTask(int code, long value);
}
