// Stand-in for the device manager's device object, which a plug-in subclasses for each device it
// lists; the host calls the plug-in's device functions with the device's handle.
package com.pelnenor.devices.impl;

import com.pelnenor.lang.NObject;
import com.sun.jna.Pointer;

public abstract class NDMDevice extends NObject {
	protected NDMDevice() {
	}

	/**
	 * The device of a handle, checked against the plug-in's device class.
	 */
	public static NDMDevice fromHandle(Pointer handle, Class<? extends NDMDevice> deviceClass) {
		NObject object = NObject.fromHandle(handle);
		if (object == null) {
			throw new IllegalArgumentException("No device has this handle");
		}
		return deviceClass.cast(object);
	}
}
