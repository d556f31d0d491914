/*
 * Callbacks for the result of opening a device, with its handle, and for a disconnect, with the
 * caller's Activity.
 */
package com.evbefen.iddk.android;

import android.app.Activity;

public interface IddkConnectionHandler {
	public void onDeviceConnected(IddkResult iddkReturn, HIRICAMM deviceHandle);
	public void onDeviceDisconnected(Activity callerActivity);
}
