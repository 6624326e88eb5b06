/*
 * A thread that runs its owner's runTask once with its code and value. startOnce checks the
 * volatile started flag so that repeated calls from one thread start it only once.
 */
package com.app.core.util;

final class WorkerThread extends Thread {

    final TaskSpawner owner;
    int code;
    Object payload;
    long value;
    volatile boolean started;

    WorkerThread(TaskSpawner spawner) {
        this.code = 0;
        this.payload = null;
        this.value = 0;
        this.started = false;
        this.owner = spawner;
    }

    public final void startOnce() {
        if (!this.started) {
            this.started = true;
            this.start();
        }
    }

    @Override
    public final void run() {
        this.owner.runTask(this.code, this.value);
        this.started = false;
    }
}
