// Stand-in for the device manager's biometric status.
package com.pelnenor.biometrics;

public enum NBiometricStatus {
	NONE, OK, OBJECT_NOT_FOUND, BAD_OBJECT, CANCELED;

	/**
	 * Every status but NONE ends a capture.
	 */
	public boolean isFinal() {
		return this != NONE;
	}
}
