/*
 * USB bmRequestType bytes: vendor-to-interface in each direction, and standard-to-endpoint.
 */
package com.evbefen.driver;

public interface UsbRequestType {
    int USB_REQUEST_TYPE_HOST_TO_DEVICE = 0x41;
    int USB_REQUEST_TYPE_DEVICE_TO_HOST = 0xC1;
    int USB_REQUEST_TYPE_CLEAR_FEATURE = 0x02;
}
