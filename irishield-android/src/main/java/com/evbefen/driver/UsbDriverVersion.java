package com.evbefen.driver;

//Class UsbDriverVersion: Version information & constant data of the driver software
public interface UsbDriverVersion 
{
  /** Major driver version. */
  public static final int USB_DRIVER_MAJOR_VERSION = 1;

  /** Minor driver version. */
  public static final int USB_DRIVER_MINOR_VERSION = 0;

  /** Driver build version. */
  public static final int USB_DRIVER_BUILD_VERSION = 0;

  /** Driver name. */
  public static final String USB_DRIVER_NAME = "EvbeFen Device Driver";
}
