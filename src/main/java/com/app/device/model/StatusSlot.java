/*
 * Holds two shorts and a code byte for its owning StatusFrame.
 */
package com.app.device.model;

public final class StatusSlot
{
	final StatusFrame owner;
    short valueA;
    short valueB;
    byte code;

    public StatusSlot(StatusFrame statusFrame)
    {
    	owner = statusFrame;
    }
}
