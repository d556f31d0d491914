/*
 * Status codes the driver returns: 0 means success, and each failure has its own negative value,
 * so callers test for result below zero.
 */
package com.evbefen.driver;

//Class UsbErrorCode: Error code defined for the EvbefenUsb driver
public interface UsbErrorCode 
{
	public final static int USB_OK = 0;
	public final static int USB_INVALID_PARAM = -1;
	public final static int USB_READ_FAILED = -2;
	public final static int USB_WRITE_FAILED = -3;
	public final static int USB_CONTROL_FAILED = -4;
	public final static int USB_NULL_POINTER_EXCEPTION = -5;
	public final static int USB_UNSUPPORTED_MSG = -6;
	public final static int USB_ACCESS_ERROR = -7;
	public final static int USB_DEV_NOT_FOUND = -8;
}
