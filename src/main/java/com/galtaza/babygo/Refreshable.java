/*
 * Callback for views that are told when they become visible or hidden.
 */
package com.galtaza.babygo;

public abstract interface Refreshable
{
	public abstract void onVisible(boolean visible);
}
