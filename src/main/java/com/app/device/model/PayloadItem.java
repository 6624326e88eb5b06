/*
 * An empty final class; DeviceEntry holds an array of it.
 */
package com.app.device.model;

public final class PayloadItem
{
}
