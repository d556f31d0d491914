/*
 * Vendor control-request codes; soft reset and clear feature both use the value 0x01.
 */
package com.evbefen.driver;

public interface UsbRequestCode {
    int USB_DEVICE_SOFT_RESET = 0x01;
    int USB_DEVICE_GET_VERSION = 0x02;

    int USB_DEVICE_CLEAR_FEATURE = 0x01;

    int USB_GET_SLEEPING_STATUS = 0xE0;
    int USB_GET_REAL_VERSION = 0xE1;

}
