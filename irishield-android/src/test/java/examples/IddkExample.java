package examples;

import android.content.Context;

import com.evbefen.iddk.android.HIRICAMM;
import com.evbefen.iddk.android.Iddk2000Apis;
import com.evbefen.iddk.android.IddkCaptureMode;
import com.evbefen.iddk.android.IddkCaptureOperationMode;
import com.evbefen.iddk.android.IddkCaptureStatus;
import com.evbefen.iddk.android.IddkComparisonResult;
import com.evbefen.iddk.android.IddkDataBuffer;
import com.evbefen.iddk.android.IddkDeviceInfo;
import com.evbefen.iddk.android.IddkEyeSubType;
import com.evbefen.iddk.android.IddkImage;
import com.evbefen.iddk.android.IddkImageFormat;
import com.evbefen.iddk.android.IddkImageKind;
import com.evbefen.iddk.android.IddkInteger;
import com.evbefen.iddk.android.IddkQualityMode;
import com.evbefen.iddk.android.IddkResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import standin.StandInScanner;

/**
 * The SDK used as an app uses it, on a stand-in scanner that sees the eye made from -Dseed:
 * scan, open, device info, capture, result image and template, enroll, 1:N compare, close.
 * Run: mvn -B -pl irishield-android -am test -Dtest=IddkExample -Dsurefire.failIfNoSpecifiedTests=false -Dseed=7
 */
@RunWith(RobolectricTestRunner.class)
public class IddkExample {
	private static void check(String step, IddkResult result) {
		System.out.println(step + ": " + result);
		if (result.getValue() != IddkResult.IDDK_OK) {
			throw new IllegalStateException(step + " failed with " + result);
		}
	}

	@Test
	public void run() {
		Context context = RuntimeEnvironment.getApplication();
		// Long.getLong returns 1 when the seed property is missing or not a number.
		long seed = Long.getLong("seed", 1);
		// The scanner is attached with permission granted, so openDevice can use it.
		new StandInScanner(StandInScanner.MONOCULAR).present(StandInScanner.eyeImage(seed)).attach(context, true);

		Iddk2000Apis api = Iddk2000Apis.getInstance(context);
		ArrayList<String> devices = new ArrayList<String>();
		// scanDevices fills the list, and its first entry is the device name that openDevice
		// takes.
		check("scan", api.scanDevices(devices));
		System.out.println("found " + devices);
		// An empty HIRICAMM that openDevice fills in; every later call identifies the device by
		// it.
		HIRICAMM device = new HIRICAMM();
		check("open " + devices.get(0), api.openDevice(devices.get(0), device));

		IddkDeviceInfo info = new IddkDeviceInfo();
		check("device info", api.getDeviceInfo(device, info));
		System.out.println(info.getProductName() + ", serial " + info.getSerialNumber() + ", kernel " + info.getKernelVersion() + "."
				+ info.getKernelRevision());

		IddkInteger width = new IddkInteger(), height = new IddkInteger();
		// initCamera fills the width and height holders, which this run does not read.
		check("init camera", api.initCamera(device, width, height));
		check("start capture", api.startCapture(device, new IddkCaptureMode(IddkCaptureMode.IDDK_FRAMEBASED), 3,
				new IddkQualityMode(IddkQualityMode.IDDK_QUALITY_NORMAL),
				new IddkCaptureOperationMode(IddkCaptureOperationMode.IDDK_AUTO_CAPTURE),
				new IddkEyeSubType(IddkEyeSubType.IDDK_UNKNOWN_EYE), true, null));
		IddkCaptureStatus status = new IddkCaptureStatus();
		// Polls with no pause, printing each status, until the capture reports COMPLETE or READY;
		// a failed status query throws from check and ends the loop.
		do {
			check("capture status", api.getCaptureStatus(device, status));
			System.out.println("  " + status);
		} while (status.getValue() != IddkCaptureStatus.IDDK_COMPLETE && status.getValue() != IddkCaptureStatus.IDDK_READY);

		ArrayList<IddkImage> images = new ArrayList<IddkImage>();
		// The result images are added to the list, so the first image is read at index 0
		// afterwards.
		check("result image", api.getResultImage(device, new IddkImageKind(IddkImageKind.IDDK_IKIND_K1),
				new IddkImageFormat(IddkImageFormat.IDDK_IFORMAT_MONO_RAW), (byte) 1, images, new IddkInteger()));
		System.out.println("image " + images.get(0).getImageWidth() + " x " + images.get(0).getImageHeight());

		IddkDataBuffer template = new IddkDataBuffer();
		check("result template", api.getResultTemplate(device, template));
		System.out.println("template of " + template.getData().length + " bytes");
		// The template is enrolled under an id made from the seed; with -Dseed=7 that id is
		// "seed7".
		check("enroll seed" + seed, api.enrollTemplate(device, "seed" + seed, template));

		ArrayList<IddkComparisonResult> matches = new ArrayList<IddkComparisonResult>();
		// Compares against the enrolled templates with a threshold of 0.3f and fills the list with
		// the matches found.
		check("compare 1:N", api.compare1N(device, 0.3f, matches));
		for (IddkComparisonResult match : matches) {
			System.out.println("  match " + match.getEnrollId() + " at distance " + match.getDistance());
		}
		// Close runs only when every earlier step succeeded, because check throws on the first
		// failure.
		check("close", api.closeDevice(device));
	}
}
