/*
 * Gives access to the IoService that owns the sessions.
 */
package com.net.channel;

public interface ManagerSource
{
	public abstract IoService getManager();
}
