/*
 * Checks device-level SDK calls against scanners attached in the Robolectric application context:
 * scanning and opening by name, the codes for refused opens, device info, config read-back and
 * validation, camera setup, LED limits, sleep and recovery, and the connection notice. Tests that
 * open through Scanners.open keep the handle in the field so the @After hook closes it. Each call
 * returns an IddkResult, and 0 is asserted wherever the call is meant to succeed.
 */
package com.evbefen.iddk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import standin.StandInScanner;

/** S2 to S5, S14, S16 and S18: connection, device info and config, camera, LEDs, power. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final Iddk2000Apis api = Iddk2000Apis.getInstance(context);
	private HIRICAMM handle;

	/**
	 * handle stays null in tests that never store a device, such as openErrors, so nothing is
	 * closed for them.
	 */
	@After
	public void close() {
		if (handle != null) {
			api.closeDevice(handle);
		}
	}

	@Test
	public void scansOpensQueriesBinocularAndCloses() {
		// The second argument grants permission; openErrors passes false to get a refused open.
		StandInScanner binocular = new StandInScanner(StandInScanner.BINOCULAR).attach(context, true);
		ArrayList<String> names = new ArrayList<String>();
		assertEquals(0, api.scanDevices(names).getValue());
		assertEquals("IriShield B2121 #1", names.get(0));
		HIRICAMM device = new HIRICAMM();
		assertEquals(0, api.openDevice(names.get(0), device).getValue());
		IddkInteger isBino = new IddkInteger();
		assertEquals(0, api.Iddk_IsBinocular(device, isBino).getValue());
		assertEquals(1, isBino.getValue());
		// Opening a name that is already open fails, and so does closing the same handle a second
		// time.
		assertEquals(5, api.openDevice(names.get(0), new HIRICAMM()).getValue());
		assertEquals(0, api.closeDevice(device).getValue());
		assertEquals(14, api.closeDevice(device).getValue());

		// a multimodal scanner is a monocular
		binocular.detach(context);
		// The binocular is detached first so the scan inside Scanners.open lists this scanner at
		// index 0.
		handle = Scanners.open(context, api, new StandInScanner(0xF014));
		assertEquals(0, api.Iddk_IsBinocular(handle, isBino).getValue());
		assertEquals(0, isBino.getValue());
	}

	@Test
	public void openErrors() {
		ArrayList<String> names = new ArrayList<String>();
		// With no scanner attached the scan returns a nonzero code, and an empty name is refused
		// on its own.
		assertEquals(2, api.scanDevices(names).getValue());
		assertEquals(15, api.openDevice("", new HIRICAMM()).getValue());

		// Each failing case detaches its scanner afterwards, so the next scan lists only the newly
		// attached one at index 0.
		StandInScanner denied = new StandInScanner(StandInScanner.MONOCULAR).attach(context, false);
		assertEquals(0, api.scanDevices(names).getValue());
		assertEquals(6, api.openDevice(names.get(0), new HIRICAMM()).getValue());
		denied.detach(context);

		// opens(false) gives the same code as a refused permission even though permission is
		// granted.
		StandInScanner unopened = new StandInScanner(StandInScanner.MONOCULAR).opens(false).attach(context, true);
		assertEquals(0, api.scanDevices(names).getValue());
		assertEquals(6, api.openDevice(names.get(0), new HIRICAMM()).getValue());
		unopened.detach(context);

		// A scanner reporting firmware version 0x00050000 is refused with a code of its own.
		StandInScanner newer = new StandInScanner(StandInScanner.MONOCULAR).firmwareVersion(0x00050000).attach(context, true);
		assertEquals(0, api.scanDevices(names).getValue());
		assertEquals(18, api.openDevice(names.get(0), new HIRICAMM()).getValue());
		newer.detach(context);

		// These three are not detached. Two opens succeed and the third is refused.
		for (int i = 0; i < 3; i++) {
			new StandInScanner(StandInScanner.MONOCULAR).attach(context, true);
		}
		assertEquals(0, api.scanDevices(names).getValue());
		assertEquals(0, api.openDevice(names.get(0), new HIRICAMM()).getValue());
		assertEquals(0, api.openDevice(names.get(1), new HIRICAMM()).getValue());
		assertEquals(7, api.openDevice(names.get(2), new HIRICAMM()).getValue());
		api.scanDevices(names);
	}

	@Test
	public void deviceInfo() {
		handle = Scanners.open(context, api, new StandInScanner(StandInScanner.MONOCULAR).serialNumber("SN42"));
		IddkDeviceInfo info = new IddkDeviceInfo();
		assertEquals(0, api.getDeviceInfo(handle, info).getValue());
		assertEquals(0xF001, info.getProductId().getValue());
		assertEquals("IriShield M2120", info.getProductName());
		assertEquals(0x03000000, info.getPropertyFlag());
		assertEquals("SN42", info.getSerialNumber());
		assertEquals(1, info.getDeviceTypeID());
		assertEquals(4, info.getKernelVersion());
		assertEquals(0x0100, info.getKernelRevision());
		assertEquals(IddkFeature.IDDK_DEVICE_FEATURE_TEMPLATE_GENERATION | IddkFeature.IDDK_DEVICE_FEATURE_TEMPLATE_COMPARISON,
				info.getDeviceFeatures());
	}

	@Test
	public void deviceConfigIsSetAndValidated() {
		handle = Scanners.open(context, api, new StandInScanner(StandInScanner.MONOCULAR));
		IddkDeviceConfig config = new IddkDeviceConfig();
		assertEquals(0, api.getDeviceConfig(handle, config).getValue());
		// The config is read first so that the write below changes only the two fields set on it.
		assertEquals(2, config.getStreamFormat());
		config.setAuthenThreshold(0.9f);
		config.setSleepTimeout((short) 30);
		assertEquals(0, api.setDeviceConfig(handle, config).getValue());
		IddkDeviceConfig read = new IddkDeviceConfig();
		assertEquals(0, api.getDeviceConfig(handle, read).getValue());
		assertEquals(0.9f, read.getAuthenThreshold(), 0f);
		assertEquals(30, read.getSleepTimeout());

		// One bad field refuses the whole config. A deduplication threshold of 1.5 fails, and once
		// it is back at 1.0, a sleep timeout of 5 fails where 30 passed.
		config.setDeduplicationThreshold(1.5f);
		assertEquals(15, api.setDeviceConfig(handle, config).getValue());
		config.setDeduplicationThreshold(1.0f);
		config.setSleepTimeout((short) 5);
		assertEquals(15, api.setDeviceConfig(handle, config).getValue());
	}

	@Test
	public void cameraInitAndDeinit() {
		handle = Scanners.open(context, api, new StandInScanner(StandInScanner.MONOCULAR));
		IddkInteger width = new IddkInteger(), height = new IddkInteger();
		// initCamera fills width and height with 640 by 480; Scanners.capture passes null for both
		// instead.
		assertEquals(0, api.initCamera(handle, width, height).getValue());
		assertEquals(640, width.getValue());
		assertEquals(480, height.getValue());
		assertEquals(0, api.deinitCamera(handle).getValue());
		// A second deinit, with the camera no longer initialized, returns a nonzero code.
		assertEquals(12289, api.deinitCamera(handle).getValue());
	}

	@Test
	public void ledsWithinTheirLimits() {
		handle = Scanners.open(context, api, new StandInScanner(StandInScanner.MONOCULAR));
		assertEquals(0, api.controlLed(handle, new IddkLedId(IddkLedId.IDDK_LED_GREEN), true, 1000).getValue());
		assertEquals(0, api.controlBlinkingLed(handle, new IddkLedId(IddkLedId.IDDK_LED_BLUE), true, 100, 2000).getValue());
		// 600001 as the controlLed duration and 19 as the first blink value are refused, while
		// 1000 and 100 pass.
		assertEquals(15, api.controlLed(handle, new IddkLedId(IddkLedId.IDDK_LED_RED), true, 600001).getValue());
		assertEquals(15, api.controlBlinkingLed(handle, new IddkLedId(IddkLedId.IDDK_LED_ORANGE), true, 19, 1000).getValue());
	}

	@Test
	public void sleepAndRecovery() {
		handle = Scanners.open(context, api, new StandInScanner(StandInScanner.MONOCULAR));
		assertEquals(0, api.sleepDevice(handle, new IddkSleepCode(IddkSleepCode.IDDK_PM_STANDBY), 0).getValue());
		// After a soft reset the same handle still answers getDeviceInfo without reopening. The
		// pipe reset code is refused on this scanner.
		assertEquals(0, api.recovery(handle, new IddkRecoveryCode(IddkRecoveryCode.IDDK_SOFT_RESET)).getValue());
		assertEquals(0, api.getDeviceInfo(handle, new IddkDeviceInfo()).getValue());
		assertEquals(20, api.recovery(handle, new IddkRecoveryCode(IddkRecoveryCode.IDDK_USB_RESET_PIPES)).getValue());
	}

	@Test
	public void openingPostsTheConnectionNotice() {
		handle = Scanners.open(context, api, new StandInScanner(StandInScanner.MONOCULAR));
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Robolectric's shadow keeps every posted notification, and the open above posts the one
		// read here.
		Notification notice = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Connected to IriShield.", shadowOf(notice).getContentText());
		assertTrue(manager.getActiveNotifications().length > 0);
	}
}
