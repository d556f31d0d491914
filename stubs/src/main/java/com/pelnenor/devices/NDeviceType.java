// Stand-in for the device manager's device types.
package com.pelnenor.devices;

public enum NDeviceType {
	IRIS_SCANNER
}
