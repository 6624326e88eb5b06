/*
 * Receives scheduled events by type and returns whether that type was handled.
 */
package com.b.c.net;

interface EventHandler {
    boolean handleEvent(int type, Object data);
}
