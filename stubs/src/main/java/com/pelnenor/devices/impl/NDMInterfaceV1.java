// Stand-in for the device manager's device functions (version 1) that an iris scanner plug-in
// serves; the host calls them with a device handle.
package com.pelnenor.devices.impl;

import com.pelnenor.biometrics.NBiometricStatus;
import com.pelnenor.biometrics.NBiometricType;
import com.pelnenor.biometrics.NEAttributes;
import com.pelnenor.biometrics.NEPosition;
import com.pelnenor.devices.NDeviceType;
import com.pelnenor.images.NImage;
import com.pelnenor.lang.NObject;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

import java.util.EnumSet;

public interface NDMInterfaceV1 {
	/**
	 * The host's callback for each frame of a capture; it returns the status to go on with, and a
	 * final one ends the capture.
	 */
	interface IrisScannerPreview {
		NBiometricStatus preview(NDMDevice device, NObject captureInfo, NImage[] images, NBiometricStatus status, Pointer param);
	}

	EnumSet<NDeviceType> getDeviceType(Pointer pDevice);

	String getDeviceId(Pointer pDevice);

	String getDeviceDisplayName(Pointer pDevice);

	String getDeviceMake(Pointer pDevice);

	void cancelBiometricDevice(Pointer pDevice, Pointer pParam);

	EnumSet<NBiometricType> getBiometricDeviceBiometricType(Pointer pDevice);

	NEPosition[] getIrisScannerSupportedPositions(Pointer pDevice);

	NBiometricStatus captureIrisScanner(Pointer pDevice, NObject captureInfo, NEPosition position,
			NEPosition[] arMissingPositions, boolean automatic, int timeoutMilliseconds, NEAttributes[] objects, NImage[] images,
			int imagesLength, IntByReference rImageCount, IrisScannerPreview preview, Pointer pParam);
}
