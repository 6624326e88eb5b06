/*
 * Receives the key and the three stored parameters of a fired ScheduledTask.
 */
package com.app.core.util;

public interface Callback {

    public void onFire(long key, Object param1, Object param2, long param3);
}
