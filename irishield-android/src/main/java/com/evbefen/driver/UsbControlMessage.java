package com.evbefen.driver;

//Class UsbControlMessage: define EvbefenUSB control messages
public interface UsbControlMessage 
{

	/**
	 * Control codes passed as ctlCode to ioctl; any value not handled there returns
	 * USB_INVALID_PARAM.
	 */
	public static final int USB_SET_READ_TIMEOUT = 0x10;

	//Inquiry messages
	public static final int USB_GET_DRIVER_VERSION = 0x11;
	public static final int USB_SOFT_RESET = 0x12;
	public static final int USB_HARD_RESET = 0x13;
	public static final int USB_GET_DEVICE_VERSION = 0x14;
	public static final int USB_CANCEL_IO = 0x15;

	//Endpoint functions
	public static final int USB_RESET_PIPE = 0x16;
	public static final int USB_RESET_PORT = 0x17;
	public static final int USB_CYCLE_PORT = 0x18;

	//user defined messages
	public static final int USB_CONTROL_MESSAGE = 0x20;
	public static final int USB_READ_MESSAGE = 0x21;
	public static final int USB_WRITE_MESSAGE = 0x22;

	/**
	 * Sent to the device as the control request number of a vendor read.
	 */
	public static final int USB_GET_SLEEPING_STATUS = 0xE0;

	/**
	 * Also sent as the request number of a vendor read; not the same as USB_GET_DEVICE_VERSION,
	 * which uses request 2.
	 */
	public static final int USB_GET_REAL_VERSION = 0xE1;

	// Exceptions
	public static final int USB_UNSUPPORTED_MESSAGE = 0xFF;
}
