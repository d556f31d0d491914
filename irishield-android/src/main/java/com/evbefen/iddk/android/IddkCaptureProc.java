/*
 * Callback handed a list of images, an error code, a capture status and a result.
 */
package com.evbefen.iddk.android;

import java.util.ArrayList;

public interface IddkCaptureProc
{
	public void invoke(ArrayList<IddkImage> irImage, IddkInteger errorCode, IddkCaptureStatus captureStatus, IddkResult re);
}
