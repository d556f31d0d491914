// Stand-in for the USB link to the scanner: a Robolectric shadow of UsbDeviceConnection, named in
// robolectric.properties, that hands the connection's transfers to the StandInScanner of its
// device (Robolectric's own shadow returns nothing on bulk IN reads). See README.md.
package standin;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicInteger;

@Implements(UsbDeviceConnection.class)
public class ShadowScannerConnection {
	private static final AtomicInteger NEXT_FILE_DESCRIPTOR = new AtomicInteger(40);

	@RealObject
	private UsbDeviceConnection realConnection;

	private final int fileDescriptor = NEXT_FILE_DESCRIPTOR.getAndIncrement();
	private boolean closed;

	/** The scanner of this connection, or null once closed or unplugged. */
	private StandInScanner scanner() {
		UsbDevice device = ReflectionHelpers.getField(realConnection, "mDevice");
		return closed ? null : StandInScanner.of(device);
	}

	@Implementation
	protected int getFileDescriptor() {
		return closed ? -1 : fileDescriptor;
	}

	@Implementation
	protected boolean claimInterface(UsbInterface usbInterface, boolean force) {
		return scanner() != null;
	}

	@Implementation
	protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
		return bulkTransfer(endpoint, buffer, 0, length, timeout);
	}

	@Implementation
	protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
		StandInScanner scanner = scanner();
		if (scanner == null) {
			return -1;
		}
		if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
			return scanner.bulkIn(buffer, offset, length);
		}
		return scanner.bulkOut(buffer, offset, length);
	}

	/**
	 * Android puts value and index in the setup packet and waits up to timeout. This stub drops
	 * all three before the scanner sees the request.
	 */
	@Implementation
	protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length, int timeout) {
		StandInScanner scanner = scanner();
		return scanner == null ? -1 : scanner.controlTransfer(requestType, request, buffer, length);
	}

	@Implementation
	protected void close() {
		closed = true;
	}
}
