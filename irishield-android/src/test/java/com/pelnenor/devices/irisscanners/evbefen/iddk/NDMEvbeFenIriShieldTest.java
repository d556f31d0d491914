/*
 * Drives the iris plug-in module through NDMModuleV1Impl the way the device manager does, against
 * StandInScanner devices attached to the Robolectric application. Each test plugs the module,
 * works through device handles and unplugs it; @After unplugs again and resets the context, so a
 * test that fails partway does not affect the next one. Capture runs through captureIrisScanner
 * with a preview callback, and the status that callback returns decides whether the capture goes
 * on. The recorder callback and the previews list share state within one test.
 */
package com.pelnenor.devices.irisscanners.evbefen.iddk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pelnenor.biometrics.NBiometricStatus;
import com.pelnenor.biometrics.NBiometricType;
import com.pelnenor.biometrics.NEAttributes;
import com.pelnenor.biometrics.NEPosition;
import com.pelnenor.devices.NDeviceType;
import com.pelnenor.devices.impl.NDMDevice;
import com.pelnenor.devices.impl.NDMInterfaceV1;
import com.pelnenor.devices.impl.NDMModuleV1Impl;
import com.pelnenor.images.NImage;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NModule;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import standin.StandInScanner;

/** P1 to P6: the plug-in module driven as the device manager drives it. */
@RunWith(RobolectricTestRunner.class)
public class NDMEvbeFenIriShieldTest {
	private static final byte[] RIGHT_EYE = StandInScanner.eyeImage(11);
	private static final byte[] LEFT_EYE = StandInScanner.eyeImage(12);
	/**
	 * Passed as the host's param to capture and cancel; the same object is handed to both.
	 */
	private static final Pointer PARAM = new Pointer(7);

	private final Context context = RuntimeEnvironment.getApplication();
	private final NDMModuleV1Impl module = NDMEvbeFenIriShield.moduleOf().getInterface(NDMModuleV1Impl.class);
	/**
	 * Filled by recorder in frame order, so index 0 is the first frame's status and the last index
	 * is the final one.
	 */
	private final List<NBiometricStatus> previews = new ArrayList<NBiometricStatus>();

	/** Records each frame's status and goes on with it. */
	private final NDMInterfaceV1.IrisScannerPreview recorder = new NDMInterfaceV1.IrisScannerPreview() {
		@Override
		public NBiometricStatus preview(NDMDevice device, com.pelnenor.lang.NObject info, NImage[] images, NBiometricStatus status, Pointer param) {
			// Handing back the plug-in's own status lets the plug-in end the capture: NONE goes
			// on, and any other status is final.
			previews.add(status);
			return status;
		}
	};

	@Before
	public void setContext() {
		// plug needs the context and throws NullPointerException without it, as the test below
		// shows.
		NCore.setContext(context);
	}

	@After
	public void unplug() {
		// A test sets the context to null, so it is set again before unplugging in case that test
		// failed before restoring it.
		NCore.setContext(context);
		module.unplug();
	}

	private NDMDevice plug(StandInScanner... scanners) {
		for (StandInScanner scanner : scanners) {
			// The true flag attaches the scanner with permission granted; captureErrors attaches
			// with false to get the denied case.
			scanner.attach(context, true);
		}
		module.plug(null);
		// With two scanners attached, which one comes first is not fixed; callers that need a
		// particular device look it up by its id.
		return module.getDevices().get(0);
	}

	private NBiometricStatus capture(NDMDevice device, NEPosition position, NImage[] images, IntByReference count,
			NDMInterfaceV1.IrisScannerPreview preview, NEAttributes... objects) {
		// Fixes automatic capture, a 10000 ms timeout, no capture info and no missing positions,
		// and passes images.length as the array length.
		return module.captureIrisScanner(device.getHandle(), null, position, null, true, 10000, objects, images, images.length, count,
				preview, PARAM);
	}

	@Test
	public void moduleIdentity() {
		NModule identity = NDMEvbeFenIriShield.moduleOf();
		assertEquals("NdmEvbeFenIriShield", identity.getName());
		assertEquals("2013-2017", identity.getCopyrightYears());
		// getModule joins the major, minor, build and revision hooks with dots, so this string
		// means those hooks return 10, 0, 0 and 0.
		assertEquals("10.0.0.0", identity.getVersion());
		assertEquals("EvbeFen IriShield", identity.getPluginName());
		assertEquals("Iris Scanner", identity.getPluginCategory());
		assertEquals(EnumSet.of(NDeviceType.IRIS_SCANNER), module.getSupportedDeviceTypes());
	}

	@Test
	public void plugNeedsTheContextAndListsDevicesAtOnce() {
		NCore.setContext(null);
		// Fails before anything is listed, because the context is read while plugging.
		assertThrows(NullPointerException.class, () -> module.plug(null));
		NCore.setContext(context);
		plug(new StandInScanner(StandInScanner.MONOCULAR));
		// Devices are listed by plug itself, with no call to updateDeviceList.
		assertEquals(1, module.getDevices().size());
		module.unplug();
		// unplug swaps in an empty list after freeing each device.
		assertTrue(module.getDevices().isEmpty());
	}

	@Test
	public void deviceListFollowsTheScanners() {
		StandInScanner mono = new StandInScanner(StandInScanner.MONOCULAR);
		StandInScanner bino = new StandInScanner(StandInScanner.BINOCULAR);
		plug(mono, bino);
		List<NDMDevice> devices = module.getDevices();
		assertEquals(2, devices.size());
		List<String> ids = new ArrayList<String>();
		for (NDMDevice device : devices) {
			Pointer handle = device.getHandle();
			ids.add(module.getDeviceId(handle));
			assertEquals(module.getDeviceId(handle), module.getDeviceDisplayName(handle));
			assertEquals("EvbeFen", module.getDeviceMake(handle));
			assertEquals(EnumSet.of(NDeviceType.IRIS_SCANNER), module.getDeviceType(handle));
			assertEquals(EnumSet.of(NBiometricType.IRIS), module.getBiometricDeviceBiometricType(handle));
		}
		// The number after # follows scan order, which can vary, so either number is accepted for
		// each model.
		assertTrue(ids.toString(), ids.contains("EvbeFen IriShield M2120 #1") || ids.contains("EvbeFen IriShield M2120 #2"));
		assertTrue(ids.toString(), ids.contains("EvbeFen IriShield B2121 #1") || ids.contains("EvbeFen IriShield B2121 #2"));

		module.updateDeviceList();
		assertEquals(devices, module.getDevices());
		// When no scanner has changed, the update keeps the same device objects, and none of them
		// is freed or disposed.
		assertSame(devices.get(0), module.getDevices().get(0));

		// the list stays as it is while a capture runs; then the scanner scanned second is dropped
		int firstIndex = ids.get(0).endsWith("#1") ? 0 : 1;
		NDMDevice first = devices.get(firstIndex);
		final StandInScanner second = ids.get(1 - firstIndex).contains("M2120") ? mono : bino;
		final List<NDMDevice> during = new ArrayList<NDMDevice>();
		capture(first, NEPosition.UNKNOWN, new NImage[1], new IntByReference(), new NDMInterfaceV1.IrisScannerPreview() {
			@Override
			public NBiometricStatus preview(NDMDevice device, com.pelnenor.lang.NObject info, NImage[] images, NBiometricStatus status, Pointer param) {
				// Only the first frame detaches the scanner and takes a snapshot; later frames
				// just pass their status through.
				if (during.isEmpty()) {
					second.detach(context);
					module.updateDeviceList();
					during.addAll(module.getDevices());
				}
				return status;
			}
		}, new NEAttributes(NEPosition.UNKNOWN));
		// Even after the detach and the update, the list seen during the capture still holds both
		// devices.
		assertEquals(devices, during);

		// Once the capture has ended, the same update drops the detached device and keeps the
		// first one as the same object.
		module.updateDeviceList();
		assertEquals(1, module.getDevices().size());
		assertSame(first, module.getDevices().get(0));
		// The dropped device's handle is no longer accepted once that device is freed.
		assertThrows(IllegalArgumentException.class, () -> module.getDeviceId(devices.get(1 - firstIndex).getHandle()));
	}

	@Test
	public void supportedPositions() {
		plug(new StandInScanner(StandInScanner.MONOCULAR));
		// A monocular scanner offers only UNKNOWN, while a binocular one offers LEFT, RIGHT and
		// BOTH.
		assertArrayEquals(new NEPosition[] { NEPosition.UNKNOWN }, module.getIrisScannerSupportedPositions(module.getDevices().get(0).getHandle()));
		module.unplug();
		plug(new StandInScanner(StandInScanner.BINOCULAR));
		assertArrayEquals(new NEPosition[] { NEPosition.LEFT, NEPosition.RIGHT, NEPosition.BOTH },
				module.getIrisScannerSupportedPositions(module.getDevices().get(0).getHandle()));
	}

	@Test
	public void monocularCaptureReturnsThePresentedEye() {
		NDMDevice device = plug(new StandInScanner(StandInScanner.MONOCULAR).present(RIGHT_EYE));
		NImage[] images = new NImage[1];
		IntByReference count = new IntByReference();
		// Capture runs frame by frame until the plug-in reports OK, which recorder passes straight
		// back.
		assertEquals(NBiometricStatus.OK, capture(device, NEPosition.UNKNOWN, images, count, recorder, new NEAttributes(NEPosition.UNKNOWN)));
		assertEquals(1, count.getValue());
		assertEquals(640, images[0].getWidth());
		assertArrayEquals(RIGHT_EYE, images[0].getPixels());
		// The first frame comes before an eye is found and carries NONE, the one status that is
		// not final.
		assertEquals(NBiometricStatus.NONE, previews.get(0));
		assertEquals(NBiometricStatus.OK, previews.get(previews.size() - 1));
	}

	@Test
	public void binocularCaptureOfBothEyesSetsImageIndices() {
		NDMDevice device = plug(new StandInScanner(StandInScanner.BINOCULAR).present(RIGHT_EYE, LEFT_EYE));
		NImage[] images = new NImage[2];
		IntByReference count = new IntByReference();
		NEAttributes left = new NEAttributes(NEPosition.LEFT), right = new NEAttributes(NEPosition.RIGHT);
		// The attributes go in as left then right, but the image order follows the eyes presented:
		// the right eye lands in slot 0 and the left in slot 1.
		assertEquals(NBiometricStatus.OK, capture(device, NEPosition.BOTH, images, count, recorder, left, right));
		assertEquals(2, count.getValue());
		// Each attribute is given the index of its image in the array; the stub's starting value
		// is -1.
		assertEquals(0, right.getImageIndex());
		assertEquals(1, left.getImageIndex());
		assertArrayEquals(RIGHT_EYE, images[0].getPixels());
		assertArrayEquals(LEFT_EYE, images[1].getPixels());
	}

	@Test
	public void previewCanEndTheCapture() {
		NDMDevice device = plug(new StandInScanner(StandInScanner.MONOCULAR).present(RIGHT_EYE));
		IntByReference count = new IntByReference();
		assertEquals(NBiometricStatus.BAD_OBJECT, capture(device, NEPosition.UNKNOWN, new NImage[1], count, new NDMInterfaceV1.IrisScannerPreview() {
			@Override
			public NBiometricStatus preview(NDMDevice device, com.pelnenor.lang.NObject info, NImage[] images, NBiometricStatus status, Pointer param) {
				// A final status from the preview ends the capture at once, and that status
				// becomes the result with no images counted.
				return NBiometricStatus.BAD_OBJECT;
			}
		}, new NEAttributes(NEPosition.UNKNOWN)));
		assertEquals(0, count.getValue());
	}

	@Test
	public void captureErrors() {
		StandInScanner scanner = new StandInScanner(StandInScanner.MONOCULAR);
		NDMDevice device = plug(scanner);
		IntByReference count = new IntByReference();
		// Manual capture is refused with an exception and not with a status.
		assertThrows(UnsupportedOperationException.class, () -> module.captureIrisScanner(device.getHandle(), null, NEPosition.UNKNOWN,
				null, false, 10000, new NEAttributes[0], new NImage[1], 1, count, recorder, PARAM));
		// Two image slots on a monocular scanner are refused as an argument error.
		assertThrows(IllegalArgumentException.class, () -> capture(device, NEPosition.UNKNOWN, new NImage[2], count, recorder));
		// With no eye presented, the capture ends with OBJECT_NOT_FOUND.
		assertEquals(NBiometricStatus.OBJECT_NOT_FOUND, capture(device, NEPosition.UNKNOWN, new NImage[1], count, recorder));
		scanner.detach(context);

		module.unplug();
		// This scanner is listed without permission, so plugging still works and only the capture
		// fails.
		scanner = new StandInScanner(StandInScanner.MONOCULAR).present(RIGHT_EYE).attach(context, false);
		module.plug(null);
		NDMDevice denied = module.getDevices().get(0);
		Exception error = assertThrows(IllegalStateException.class, () -> capture(denied, NEPosition.UNKNOWN, new NImage[1], count, recorder));
		assertEquals("Permissions were not granted", error.getMessage());
		scanner.detach(context);

		module.unplug();
		// The scanner reports a firmware version other than the default one.
		scanner = new StandInScanner(StandInScanner.MONOCULAR).firmwareVersion(0x00050000).present(RIGHT_EYE);
		NDMDevice newer = plug(scanner);
		error = assertThrows(Exception.class, () -> capture(newer, NEPosition.UNKNOWN, new NImage[1], count, recorder));
		// The check is on the exact class, so a subclass of Exception would fail here.
		assertEquals(Exception.class, error.getClass());
		assertEquals("There is an incompatible version.", error.getMessage());
		scanner.detach(context);

		// both eyes asked with one in front of the scanner: the capture ends with the eye it has
		module.unplug();
		NDMDevice oneEye = plug(new StandInScanner(StandInScanner.BINOCULAR).present(RIGHT_EYE, null));
		NImage[] images = new NImage[2];
		assertEquals(NBiometricStatus.OK, capture(oneEye, NEPosition.BOTH, images, count, recorder,
				new NEAttributes(NEPosition.LEFT), new NEAttributes(NEPosition.RIGHT)));
		// The binocular scanner was shown only the right eye: one image is counted and the second
		// slot stays null.
		assertEquals(1, count.getValue());
		assertArrayEquals(RIGHT_EYE, images[0].getPixels());
		assertNull(images[1]);
	}

	@Test
	public void cancelEndsARunningCapture() throws Exception {
		final NDMDevice device = plug(new StandInScanner(StandInScanner.MONOCULAR).present(RIGHT_EYE));
		Future<NBiometricStatus> result = captureOnAnotherThread(device, PARAM);
		module.cancelBiometricDevice(device.getHandle(), PARAM);
		// Cancelling with the same param the capture was started with ends it as CANCELED.
		assertEquals(NBiometricStatus.CANCELED, result.get(10, TimeUnit.SECONDS));
		// After a cancel, a new capture on the same device still succeeds.
		assertEquals(NBiometricStatus.OK, capture(device, NEPosition.UNKNOWN, new NImage[1], new IntByReference(), recorder,
				new NEAttributes(NEPosition.UNKNOWN)));

		result = captureOnAnotherThread(device, null);
		// A null param cancels a capture started with null.
		module.cancelBiometricDevice(device.getHandle(), null);
		assertEquals(NBiometricStatus.CANCELED, result.get(10, TimeUnit.SECONDS));

		result = captureOnAnotherThread(device, PARAM);
		// Unplugging frees the device, which ends its running capture as CANCELED.
		module.unplug(); // frees the device
		assertEquals(NBiometricStatus.CANCELED, result.get(10, TimeUnit.SECONDS));
	}

	/** Starts a capture whose preview goes on until it is cancelled, and waits for its first frame. */
	private Future<NBiometricStatus> captureOnAnotherThread(final NDMDevice device, final Pointer param) throws InterruptedException {
		final CountDownLatch running = new CountDownLatch(1);
		final NDMInterfaceV1.IrisScannerPreview waiting = new NDMInterfaceV1.IrisScannerPreview() {
			@Override
			public NBiometricStatus preview(NDMDevice device, com.pelnenor.lang.NObject info, NImage[] images, NBiometricStatus status, Pointer param) {
				// Opening the latch on the first frame makes sure the capture is running before
				// the caller cancels or unplugs.
				running.countDown();
				// NONE is not final, so the capture keeps running until something else ends it.
				return NBiometricStatus.NONE;
			}
		};
		ExecutorService host = Executors.newSingleThreadExecutor();
		Future<NBiometricStatus> result = host.submit(() -> module.captureIrisScanner(device.getHandle(), null, NEPosition.UNKNOWN, null, true,
				10000, new NEAttributes[] { new NEAttributes(NEPosition.UNKNOWN) }, new NImage[1], 1, new IntByReference(), waiting, param));
		// Lets the executor's thread end once its one task is done; the submitted capture still
		// runs.
		host.shutdown();
		// Waiting bounds the test at 10 seconds if no frame arrives.
		assertTrue(running.await(10, TimeUnit.SECONDS));
		return result;
	}
}
