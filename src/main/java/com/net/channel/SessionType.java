/*
 * Ordinal order matters: Session.getType compares the id's type bits with IST_TCP.ordinal(), which
 * is 1.
 */
package com.net.channel;

public enum SessionType
{
	IST_UNKNOW, IST_TCP
}
