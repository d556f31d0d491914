package com.evbefen.iddk.android;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.ArrayList;

import standin.StandInScanner;

/** Test helper: attaches stand-in scanners, opens them through the SDK and captures to complete. */
final class Scanners {
	private Scanners() {
	}

	/** Attaches the scanners with permission, scans, and opens the first one found. */
	static HIRICAMM open(Context context, Iddk2000Apis api, StandInScanner... scanners) {
		for (StandInScanner scanner : scanners) {
			scanner.attach(context, true);
		}
		ArrayList<String> names = new ArrayList<String>();
		assertEquals(0, api.scanDevices(names).getValue());
		HIRICAMM handle = new HIRICAMM();
		assertEquals(0, api.openDevice(names.get(0), handle).getValue());
		return handle;
	}

	/** Initializes the camera and captures 3 frames of the given eyes, polling to COMPLETE. */
	static void capture(Iddk2000Apis api, HIRICAMM handle, int eyeSubtype) {
		assertEquals(0, api.initCamera(handle, null, null).getValue());
		assertEquals(0, api.startCapture(handle, new IddkCaptureMode(IddkCaptureMode.IDDK_FRAMEBASED), 3,
				new IddkQualityMode(IddkQualityMode.IDDK_QUALITY_NORMAL), new IddkCaptureOperationMode(IddkCaptureOperationMode.IDDK_AUTO_CAPTURE),
				new IddkEyeSubType(eyeSubtype), true, null).getValue());
		IddkCaptureStatus status = new IddkCaptureStatus();
		for (int i = 0; i < 10 && status.getValue() != IddkCaptureStatus.IDDK_COMPLETE; i++) {
			assertEquals(0, api.getCaptureStatus(handle, status).getValue());
		}
		assertEquals(IddkCaptureStatus.IDDK_COMPLETE, status.getValue());
	}
}
