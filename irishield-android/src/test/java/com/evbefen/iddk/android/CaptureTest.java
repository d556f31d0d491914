package com.evbefen.iddk.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import standin.StandInScanner;

/** S6 to S8: the capture session, result images and quality, ISO images. */
@RunWith(RobolectricTestRunner.class)
public class CaptureTest {
	private static final byte[] RIGHT_EYE = StandInScanner.eyeImage(1);
	private static final byte[] LEFT_EYE = StandInScanner.eyeImage(2);

	private final Context context = RuntimeEnvironment.getApplication();
	private final Iddk2000Apis api = Iddk2000Apis.getInstance(context);
	private HIRICAMM handle;

	@After
	public void close() {
		api.closeDevice(handle);
	}

	private IddkResult start(int operationMode, int eyeSubtype, IddkCaptureProc proc) {
		return api.startCapture(handle, new IddkCaptureMode(IddkCaptureMode.IDDK_FRAMEBASED), 3,
				new IddkQualityMode(IddkQualityMode.IDDK_QUALITY_NORMAL), new IddkCaptureOperationMode(operationMode),
				new IddkEyeSubType(eyeSubtype), true, proc);
	}

	private int poll() {
		IddkCaptureStatus status = new IddkCaptureStatus();
		assertEquals(0, api.getCaptureStatus(handle, status).getValue());
		return status.getValue();
	}

	@Test
	public void polledCaptureStreamsAndCompletes() {
		handle = Scanners.open(context, api, new StandInScanner(StandInScanner.MONOCULAR).present(RIGHT_EYE));
		assertEquals(0, api.initCamera(handle, null, null).getValue());
		assertEquals(0, start(IddkCaptureOperationMode.IDDK_AUTO_CAPTURE, IddkEyeSubType.IDDK_UNKNOWN_EYE, null).getValue());
		ArrayList<IddkImage> images = new ArrayList<IddkImage>();
		IddkInteger count = new IddkInteger();
		IddkCaptureStatus status = new IddkCaptureStatus();
		assertEquals(0, api.getStreamImage(handle, images, count, status).getValue());
		assertEquals(IddkCaptureStatus.IDDK_CAPTURING, status.getValue());
		assertEquals(1, images.size());
		assertArrayEquals(RIGHT_EYE, images.get(0).getImageData());
		assertEquals(IddkCaptureStatus.IDDK_CAPTURING, poll());
		assertEquals(IddkCaptureStatus.IDDK_COMPLETE, poll());
		assertEquals(0, api.stopCapture(handle).getValue());
		assertEquals(12291, api.stopCapture(handle).getValue());
	}

	@Test
	public void withNoEyeTheCaptureStaysReady() {
		handle = Scanners.open(context, api, new StandInScanner(StandInScanner.MONOCULAR));
		assertEquals(0, api.initCamera(handle, null, null).getValue());
		assertEquals(0, start(IddkCaptureOperationMode.IDDK_AUTO_CAPTURE, IddkEyeSubType.IDDK_UNKNOWN_EYE, null).getValue());
		for (int i = 0; i < 5; i++) {
			assertEquals(IddkCaptureStatus.IDDK_READY, poll());
		}
		assertEquals(12293, api.getResultImage(handle, new IddkImageKind(IddkImageKind.IDDK_IKIND_K1),
				new IddkImageFormat(IddkImageFormat.IDDK_IFORMAT_MONO_RAW), (byte) 1, new ArrayList<IddkImage>(), new IddkInteger()).getValue());
	}

	@Test
	public void captureCallbackThreadSeesStatusChanges() throws Exception {
		handle = Scanners.open(context, api, new StandInScanner(StandInScanner.MONOCULAR).present(RIGHT_EYE));
		assertEquals(0, api.initCamera(handle, null, null).getValue());
		final List<Integer> statuses = new CopyOnWriteArrayList<Integer>();
		final CountDownLatch complete = new CountDownLatch(1);
		final AtomicInteger stopped = new AtomicInteger(-1);
		assertEquals(0, start(IddkCaptureOperationMode.IDDK_AUTO_CAPTURE, IddkEyeSubType.IDDK_UNKNOWN_EYE, new IddkCaptureProc() {
			@Override
			public void invoke(ArrayList<IddkImage> images, IddkInteger count, IddkCaptureStatus status, IddkResult result) {
				if (status != null) {
					statuses.add(status.getValue());
					if (status.getValue() == IddkCaptureStatus.IDDK_COMPLETE) {
						// the app stops the capture from its own callback
						stopped.set(api.stopCapture(handle).getValue());
						complete.countDown();
					}
				}
			}
		}).getValue());
		assertTrue(complete.await(10, TimeUnit.SECONDS));
		assertEquals(Arrays.asList(IddkCaptureStatus.IDDK_CAPTURING, IddkCaptureStatus.IDDK_COMPLETE), statuses);
		assertEquals(0, stopped.get());
	}

	@Test
	public void callsFromTheAppWaitForTheCaptureThread() {
		StandInScanner scanner = new StandInScanner(StandInScanner.MONOCULAR).present(RIGHT_EYE);
		handle = Scanners.open(context, api, scanner);
		Scanners.capture(api, handle, IddkEyeSubType.IDDK_UNKNOWN_EYE);
		assertEquals(0, api.enrollCapture(handle, "alice").getValue());
		scanner.present();
		final AtomicInteger frames = new AtomicInteger();
		assertEquals(0, start(IddkCaptureOperationMode.IDDK_AUTO_CAPTURE, IddkEyeSubType.IDDK_UNKNOWN_EYE, new IddkCaptureProc() {
			@Override
			public void invoke(ArrayList<IddkImage> images, IddkInteger count, IddkCaptureStatus status, IddkResult result) {
				frames.incrementAndGet();
			}
		}).getValue());
		ArrayList<String> ids = new ArrayList<String>();
		while (frames.get() < 20) {
			assertEquals(0, api.getGalleryInfo(handle, ids, new IddkInteger(), null, null).getValue());
			assertEquals(Arrays.asList("alice"), ids);
		}
		assertEquals(0, api.stopCapture(handle).getValue());
	}

	@Test
	public void operatorInitiatedCaptureWaitsForOperate() {
		handle = Scanners.open(context, api, new StandInScanner(StandInScanner.MONOCULAR).present(RIGHT_EYE));
		assertEquals(0, api.initCamera(handle, null, null).getValue());
		assertEquals(0, start(IddkCaptureOperationMode.IDDK_OPERATOR_INITIATED_AUTO_CAPTURE, IddkEyeSubType.IDDK_UNKNOWN_EYE, null).getValue());
		for (int i = 0; i < 5; i++) {
			assertEquals(IddkCaptureStatus.IDDK_CAPTURING, poll());
		}
		assertEquals(0, api.operateCapture(handle).getValue());
		assertEquals(IddkCaptureStatus.IDDK_COMPLETE, poll());
		assertEquals(0, api.clearCapture(handle, new IddkEyeSubType(IddkEyeSubType.IDDK_UNKNOWN_EYE)).getValue());
		assertEquals(12293, api.getResultTemplate(handle, new IddkDataBuffer()).getValue());
		assertEquals(15, api.clearCapture(handle, new IddkEyeSubType(IddkEyeSubType.IDDK_LEFT_EYE)).getValue());
	}

	@Test
	public void resultImageQualityAndVendorImageData() {
		handle = Scanners.open(context, api, new StandInScanner(StandInScanner.MONOCULAR).present(RIGHT_EYE));
		Scanners.capture(api, handle, IddkEyeSubType.IDDK_UNKNOWN_EYE);
		ArrayList<IddkImage> images = new ArrayList<IddkImage>();
		IddkInteger count = new IddkInteger();
		assertEquals(0, api.getResultImage(handle, new IddkImageKind(IddkImageKind.IDDK_IKIND_K2),
				new IddkImageFormat(IddkImageFormat.IDDK_IFORMAT_MONO_RAW), (byte) 1, images, count).getValue());
		assertEquals(1, count.getValue());
		assertEquals(640, images.get(0).getImageWidth());
		assertEquals(IddkImageKind.IDDK_IKIND_K2, images.get(0).getImageKind().getValue());
		assertArrayEquals(RIGHT_EYE, images.get(0).getImageData());

		ArrayList<IddkIrisQuality> qualities = new ArrayList<IddkIrisQuality>();
		assertEquals(0, api.getResultQuality(handle, qualities, count).getValue());
		assertTrue(qualities.get(0).getTotalScore() > 0);
		assertTrue(qualities.get(0).getUsableArea() > 50);

		assertEquals(0, api.getResultImage(handle, new IddkImageKind(IddkImageKind.IDDK_IKIND_K1),
				new IddkImageFormat(IddkImageFormat.IDDK_IFORMAT_EVBEFEN_RAW), (byte) 1, images, count).getValue());
		IddkImage plain = new IddkImage();
		assertEquals(0, api.getImageData(images.get(0), plain).getValue());
		assertEquals(480, plain.getImageHeight());
		assertArrayEquals(RIGHT_EYE, plain.getImageData());

		assertEquals(11, api.getResultImage(handle, new IddkImageKind(IddkImageKind.IDDK_IKIND_K1),
				new IddkImageFormat(IddkImageFormat.IDDK_IFORMAT_MONO_JPEG2000), (byte) 50, images, count).getValue());
	}

	@Test
	public void binocularResultsComeRightEyeFirst() {
		StandInScanner scanner = new StandInScanner(StandInScanner.BINOCULAR).present(RIGHT_EYE, LEFT_EYE);
		handle = Scanners.open(context, api, scanner);
		Scanners.capture(api, handle, IddkEyeSubType.IDDK_BOTH_EYE);
		ArrayList<IddkImage> images = new ArrayList<IddkImage>();
		IddkInteger count = new IddkInteger();
		IddkImageKind kind = new IddkImageKind(IddkImageKind.IDDK_IKIND_K1);
		IddkImageFormat raw = new IddkImageFormat(IddkImageFormat.IDDK_IFORMAT_MONO_RAW);
		assertEquals(0, api.getResultImage(handle, kind, raw, (byte) 1, images, count).getValue());
		assertEquals(2, images.size());
		assertArrayEquals(RIGHT_EYE, images.get(0).getImageData());
		assertArrayEquals(LEFT_EYE, images.get(1).getImageData());
		ArrayList<IddkIrisQuality> qualities = new ArrayList<IddkIrisQuality>();
		assertEquals(0, api.getResultQuality(handle, qualities, count).getValue());
		assertTrue(qualities.get(1).getUsableArea() > 0);

		// one eye asked: that eye first, then an empty second slot, not the last capture's left eye
		Scanners.capture(api, handle, IddkEyeSubType.IDDK_RIGHT_EYE);
		assertEquals(0, api.getResultImage(handle, kind, raw, (byte) 1, images, count).getValue());
		assertArrayEquals(RIGHT_EYE, images.get(0).getImageData());
		assertEquals(0, images.get(1).getImageWidth());
		assertEquals(0, images.get(1).getImageData().length);
		assertEquals(0, api.getResultQuality(handle, qualities, count).getValue());
		assertTrue(qualities.get(0).getUsableArea() > 0);
		assertEquals(0, qualities.get(1).getUsableArea());

		scanner.present(null, LEFT_EYE);
		Scanners.capture(api, handle, IddkEyeSubType.IDDK_BOTH_EYE);
		assertEquals(12295, api.getResultImage(handle, kind, raw, (byte) 1, images, count).getValue());
		assertNull(images.get(0).getImageData());
		assertArrayEquals(LEFT_EYE, images.get(1).getImageData());
		assertEquals(12295, api.getResultQuality(handle, qualities, count).getValue());
		assertEquals(0, qualities.get(0).getUsableArea());
		assertTrue(qualities.get(1).getUsableArea() > 0);
	}

	@Test
	public void isoResultImage() {
		handle = Scanners.open(context, api, new StandInScanner(StandInScanner.MONOCULAR).present(RIGHT_EYE));
		Scanners.capture(api, handle, IddkEyeSubType.IDDK_UNKNOWN_EYE);
		IddkDataBuffer iso = new IddkDataBuffer();
		assertEquals(0, api.getResultIsoImage(handle, new IddkIsoRevision(IddkIsoRevision.IDDK_IISO_2011),
				new IddkImageFormat(IddkImageFormat.IDDK_IFORMAT_MONO_RAW), new IddkImageKind(IddkImageKind.IDDK_IKIND_K1), (byte) 1,
				new IddkEyeSubType(IddkEyeSubType.IDDK_UNKNOWN_EYE), iso).getValue());
		assertEquals("IIR\u0000020\u0000", new String(iso.getData(), 0, 8, StandardCharsets.US_ASCII));
		assertArrayEquals(RIGHT_EYE, Arrays.copyOfRange(iso.getData(), iso.getData().length - RIGHT_EYE.length, iso.getData().length));
		assertEquals(15, api.getResultIsoImage(handle, new IddkIsoRevision(IddkIsoRevision.IDDK_IISO_2005),
				new IddkImageFormat(IddkImageFormat.IDDK_IFORMAT_MONO_RAW), new IddkImageKind(IddkImageKind.IDDK_IKIND_K7), (byte) 1,
				new IddkEyeSubType(IddkEyeSubType.IDDK_UNKNOWN_EYE), iso).getValue());
	}
}
