package examples;

import android.content.Context;

import com.pelnenor.biometrics.NBiometricStatus;
import com.pelnenor.biometrics.NEAttributes;
import com.pelnenor.biometrics.NEPosition;
import com.pelnenor.devices.impl.NDMDevice;
import com.pelnenor.devices.impl.NDMInterfaceV1;
import com.pelnenor.devices.impl.NDMModuleV1Impl;
import com.pelnenor.devices.irisscanners.evbefen.iddk.NDMEvbeFenIriShield;
import com.pelnenor.images.NImage;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NModule;
import com.pelnenor.lang.NObject;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import standin.StandInScanner;

/**
 * The device manager's part: plug the module, list its devices, capture an iris automatically
 * with a preview, unplug; the stand-in scanner sees the eye made from -Dseed.
 * Run: mvn -B -pl irishield-android -am test -Dtest=IriShieldExample -Dsurefire.failIfNoSpecifiedTests=false -Dseed=7
 */
@RunWith(RobolectricTestRunner.class)
public class IriShieldExample {
	@Test
	public void run() {
		Context context = RuntimeEnvironment.getApplication();
		new StandInScanner(StandInScanner.MONOCULAR).present(StandInScanner.eyeImage(Long.getLong("seed", 1))).attach(context, true);

		// The context has to be set before plug, which throws NullPointerException without it.
		NCore.setContext(context);
		NModule module = NDMEvbeFenIriShield.moduleOf();
		System.out.println(module.getName() + " " + module.getVersion() + ": " + module.getPluginName() + " (" + module.getPluginCategory() + ")");
		NDMModuleV1Impl plugin = module.getInterface(NDMModuleV1Impl.class);
		plugin.plug(null);
		for (NDMDevice device : plugin.getDevices()) {
			Pointer handle = device.getHandle();
			System.out.println("device " + plugin.getDeviceId(handle) + ", " + plugin.getDeviceDisplayName(handle) + ", make "
					+ plugin.getDeviceMake(handle) + ", positions " + Arrays.toString(plugin.getIrisScannerSupportedPositions(handle)));
		}

		NImage[] images = new NImage[1];
		IntByReference imageCount = new IntByReference();
		// Automatic capture with a 10000 ms timeout on the first listed device; imageCount
		// receives how many slots were filled.
		NBiometricStatus status = plugin.captureIrisScanner(plugin.getDevices().get(0).getHandle(), null, NEPosition.UNKNOWN, null, true,
				10000, new NEAttributes[] { new NEAttributes(NEPosition.UNKNOWN) }, images, images.length, imageCount,
				new NDMInterfaceV1.IrisScannerPreview() {
					@Override
					public NBiometricStatus preview(NDMDevice device, NObject captureInfo, NImage[] frames, NBiometricStatus frameStatus,
							Pointer param) {
						System.out.println("  preview: " + frameStatus);
						// NONE lets the capture go on, and any other status ends it.
						return frameStatus;
					}
				}, new Pointer(1));
		System.out.println("capture: " + status);
		// The loop goes up to imageCount rather than images.length, because slots past the count
		// can stay null.
		for (int i = 0; i < imageCount.getValue(); i++) {
			System.out.println("image " + i + ": " + images[i].getWidth() + " x " + images[i].getHeight());
			// Each image is disposed once it has been printed.
			images[i].dispose();
		}
		// Frees and disposes the listed devices before the plug-in drops what it holds.
		plugin.unplug();
	}
}
