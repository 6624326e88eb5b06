/*
 * Outcome codes handed to SessionHandler callbacks: success, failure or timeout.
 */
package com.net.channel;

public enum IoResult
{
	IOF_SUCCESS, IOF_FAIL, IOF_TIMEOUT
}
