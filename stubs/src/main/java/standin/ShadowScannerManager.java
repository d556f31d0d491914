// Stand-in for the Android USB host's opening of a scanner: a Robolectric shadow of UsbManager,
// named in robolectric.properties, that answers null, as the system does when it fails to open a
// device, for a StandInScanner set not to open. See README.md.
package standin;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbManager;

@Implements(UsbManager.class)
public class ShadowScannerManager extends ShadowUsbManager {
	@Override
	@Implementation
	protected UsbDeviceConnection openDevice(UsbDevice device) {
		StandInScanner scanner = StandInScanner.of(device);
		return scanner != null && !scanner.opens() ? null : super.openDevice(device);
	}
}
