/*
 * Exposes the SDK major, minor and revision numbers as implicitly static constants.
 */
package com.evbefen.iddk.android;

public interface IddkVersion {
	final public int IDDK_SDK_MAJOR_VER = 0x03;
	final public int IDDK_SDK_MINOR_VER = 0x04;
	final public int IDDK_SDK_REVISION  = 0x00;
}
