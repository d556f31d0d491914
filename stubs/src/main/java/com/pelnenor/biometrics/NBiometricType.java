// Stand-in for the device manager's biometric types.
package com.pelnenor.biometrics;

public enum NBiometricType {
	IRIS
}
