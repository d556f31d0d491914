/*
 * Connects one family of USB iris scanners to the device-module framework and drives them through
 * the Iddk2000Apis library. plugInternal gets the library and a USB permission intent, then
 * updateDeviceListInternal scans for scanners and keeps one inner device object per scanner id.
 * captureIrisScanner asks for USB permission, then opens, initialises and starts the camera. It
 * passes stream frames to the caller's preview callback until the status is final, then fetches
 * the result images and undoes, in reverse, each step it had completed. One module-wide
 * isCapturing flag allows only one capture at a time, and each device's captureEvent monitor, held
 * for a whole capture, lets cancel and free wait for that capture to end.
 */
package com.pelnenor.devices.irisscanners.evbefen.iddk;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Looper;
import android.util.Log;

import com.evbefen.iddk.android.HIRICAMM;
import com.evbefen.iddk.android.Iddk2000Apis;
import com.evbefen.iddk.android.IddkCaptureMode;
import com.evbefen.iddk.android.IddkCaptureOperationMode;
import com.evbefen.iddk.android.IddkCaptureStatus;
import com.evbefen.iddk.android.IddkEyeSubType;
import com.evbefen.iddk.android.IddkImage;
import com.evbefen.iddk.android.IddkImageFormat;
import com.evbefen.iddk.android.IddkImageKind;
import com.evbefen.iddk.android.IddkInteger;
import com.evbefen.iddk.android.IddkProductId;
import com.evbefen.iddk.android.IddkQualityMode;
import com.evbefen.iddk.android.IddkResult;
import com.pelnenor.biometrics.NBiometricStatus;
import com.pelnenor.biometrics.NBiometricType;
import com.pelnenor.biometrics.NEAttributes;
import com.pelnenor.biometrics.NEPosition;
import com.pelnenor.devices.NDeviceType;
import com.pelnenor.devices.impl.NDMDevice;
import com.pelnenor.devices.impl.NDMInterfaceV1;
import com.pelnenor.devices.impl.NDMModuleV1Impl;
import com.pelnenor.images.NImage;
import com.pelnenor.images.NPixelFormat;
import com.pelnenor.io.NBuffer;
import com.pelnenor.lang.ExternalException;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NError;
import com.pelnenor.lang.NModule;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Module singleton created by moduleOf; its private constructor means the framework only reaches
 * it through that method.
 */
public final class NDMEvbeFenIriShield extends NDMModuleV1Impl {

	/**
	 * Per-scanner state: the library handle, the eye positions found when the object is built, and
	 * the flag and monitor that capture and cancel share.
	 */
	private final class NDMEvbeFenIriShieldDevice extends NDMDevice {

		/**
		 * Identifier returned by scanDevices; updateDeviceListInternal matches on it to reuse
		 * existing device objects.
		 */
		private final String deviceId;
		/**
		 * Fixed when the object is built and returned as-is by getIrisScannerSupportedPositions.
		 */
		private final NEPosition[] supportedPositions;

		/**
		 * Set by cancel on another thread and polled on every pass of the capture loop; volatile
		 * so the loop sees the change without taking a lock.
		 */
		private volatile boolean cancelCapturing;
		/**
		 * pParam of the capture now running; cancel ignores requests whose pParam differs from it.
		 */
		private Pointer pCaptureParam;
		private final HIRICAMM deviceHandle;
		/**
		 * Held by captureIrisScanner for a whole capture, so synchronizing on it elsewhere blocks
		 * until that capture has finished.
		 */
		private Object captureEvent;

		/**
		 * Briefly opens the scanner to learn whether it is binocular. Because of this,
		 * constructing a device touches the hardware, which is why updateDeviceListInternal builds
		 * none while a capture runs.
		 */
		NDMEvbeFenIriShieldDevice(String deviceId) {
			this.deviceId = deviceId;
			deviceHandle = new HIRICAMM();

			IddkInteger isBino = new IddkInteger();
			// The query needs an open handle, so the scanner is opened around it.
			if (iddkApi.openDevice(deviceId, deviceHandle).getValue() == 0) {
				iddkApi.Iddk_IsBinocular(deviceHandle, isBino);
			}
			// Runs even when openDevice failed, so the handle is not left open after the query.
			iddkApi.closeDevice(deviceHandle);
			// Only a reported value of 1 gives left, right and both; anything else, including a
			// skipped query, leaves the single UNKNOWN position.
			if (isBino.getValue() == 1) { // Device is binocular
				supportedPositions = new NEPosition[] { NEPosition.LEFT, NEPosition.RIGHT, NEPosition.BOTH };

			} else { // Device is monocular
				supportedPositions = new NEPosition[] { NEPosition.UNKNOWN };
			}
			captureEvent = new Object();
		}

	}
	private static final String TAG = NDMEvbeFenIriShield.class.getSimpleName();

	/**
	 * Built from the full class name so the broadcast action is specific to this module; the same
	 * string is used for the pending intent and the receiver's filter.
	 */
	private static final String ACTION_USB_PERMISSION = NDMEvbeFenIriShield.class.getName() + ".USB_PERMISSION";
	private static final IddkCaptureMode CAPTURE_MODE = new IddkCaptureMode(IddkCaptureMode.IDDK_FRAMEBASED);
	/**
	 * Passed to startCapture together with the frame-based mode, normal quality and auto-capture
	 * settings above and below.
	 */
	private static final int REQUIRED_NUMBER_OF_FRAMES = 3;
	private static final IddkQualityMode QUALITY_MODE = new IddkQualityMode(IddkQualityMode.IDDK_QUALITY_NORMAL);
	private static final IddkCaptureOperationMode CAPTURE_OPERATION_MODE = new IddkCaptureOperationMode(IddkCaptureOperationMode.IDDK_AUTO_CAPTURE);
	/**
	 * Kind and format requested from getResultImage once a capture completes.
	 */
	private static final IddkImageKind IMAGE_KIND = new IddkImageKind(IddkImageKind.IDDK_IKIND_K1);
	private static final IddkImageFormat IMAGE_FORMAT = new IddkImageFormat(IddkImageFormat.IDDK_IFORMAT_MONO_RAW);

	private static final String MODULE_NAME = "NdmEvbeFenIriShield";
	private static final String MODULE_COPYRIGHT_YEARS = "2013-2017";

	private static final int COMPONENT_VERSION_MAJOR = 10;
	private static final int COMPONENT_VERSION_MINOR = 0;

	private static final int MODULE_VERSION_BUILD = 0;
	private static final int MODULE_VERSION_REVISION = 0;

	private static final String PLUGIN_NAME = "EvbeFen IriShield";
	private static final String PLUGIN_COMPONENT_CATEGORY = "Iris Scanner";

	private static final String NDM_IRI_TECH_MAKE = "EvbeFen";
	/**
	 * Created lazily by moduleOf and never cleared.
	 */
	private static NDMEvbeFenIriShield instance;

	/**
	 * Accepts a device only when its vendor id equals the fixed value and its product id is one of
	 * the two IriShield products.
	 */
	private static boolean isDeviceSupported(UsbDevice device) {
		// requestPermission uses this to choose the first matching USB device for the permission
		// check.
		return device.getVendorId() == 8035 && (device.getProductId() == IddkProductId.IRISHIELD_M2120 || device.getProductId() == IddkProductId.IRISHIELD_B2121);
	}

	/**
	 * Zero means success; any other code is recorded through setError and the result handed to
	 * NResult.check.
	 */
	private static void check(IddkResult result) {
		if (result.getValue() != 0) {
			NResult.check(setError(result));
		}
	}

	/**
	 * Wraps the code's message in a Java exception type that matches its category, stores it with
	 * NError.setLast and returns what that call gives back.
	 */
	private static int setError(IddkResult result) {
		int code = result.getValue();

		String message = getErrorMessage(result);

		Throwable throwable;
		// The groups are general failures, state errors, I/O errors, memory exhaustion, bad
		// arguments, unsupported commands and security failures.
		switch (code) {
		case IddkResult.IDDK_FAILED:
		case IddkResult.IDDK_DEVICE_NOT_FOUND:
		case IddkResult.IDDK_DEVICE_OPEN_FAILED:
		case IddkResult.IDDK_TOO_MANY_OPEN_DEVICES:
		case IddkResult.IDDK_INVALID_MEMORY:
		case IddkResult.IDDK_AUTHEN_FAILED:
		case IddkResult.IDDK_VERSION_INCOMPATIBLE:
		case IddkResult.IDDK_THREAD_FAILED:
		case IddkResult.IDDK_UNKNOWN_DEVICE:
		case IddkResult.IDDK_UNEXPECTED_ERROR:
		case IddkResult.IDDK_DEV_INVALID_LICENSE:
		case IddkResult.IDDK_DEV_MODULE_NOT_FOUND:
		case IddkResult.IDDK_DEV_PROC_NOT_FOUND:
		case IddkResult.IDDK_DEV_RUNTIME_EXCEPTION:
		case IddkResult.IDDK_SEC_INIT_FAILED:
		case IddkResult.IDDK_SE_NO_CAM:
		case IddkResult.IDDK_SE_STARTSTOP_CAPTURE_FAILED:
		case IddkResult.IDDK_SE_NO_FRAME_AVAILABLE:
		case IddkResult.IDDK_SE_NO_QUALIFIED_FRAME:
		case IddkResult.IDDK_SE_RIGHT_FRAME_UNQUALIFIED:
		case IddkResult.IDDK_SE_LEFT_FRAME_UNQUALIFIED:
		case IddkResult.IDDK_SE_COMPRESSION_FAILED:
			throwable = new Exception(message);
			break;
		case IddkResult.IDDK_DEVICE_NOT_OPEN:
		case IddkResult.IDDK_DEVICE_ALREADY_OPEN:
		case IddkResult.IDDK_DEV_BUSY:
		case IddkResult.IDDK_SE_NOT_INIT:
		case IddkResult.IDDK_SE_QM_FAILED:
			throwable = new IllegalStateException(message);
			break;
		case IddkResult.IDDK_DEVICE_ACCESS_DENIED:
		case IddkResult.IDDK_DEVICE_IO_FAILED:
		case IddkResult.IDDK_DEVICE_IO_TIMEOUT:
		case IddkResult.IDDK_DEVICE_IO_DATA_INVALID:
		case IddkResult.IDDK_UNSUPPORTED_IMAGE_FORMAT:
		case IddkResult.IDDK_IMAGE_CORRUPTED:
		case IddkResult.IDDK_DEV_IO_FAILED:
		case IddkResult.IDDK_DEV_BAD_DATA:
			throwable = new IOException(message);
			break;
		case IddkResult.IDDK_MEMORY_ALLOCATION_FAILED:
		case IddkResult.IDDK_DEV_OUTOFMEMORY:
		case IddkResult.IDDK_DEV_NOT_ENOUGH_MEMORY:
			throwable = new OutOfMemoryError(message);
			break;
		case IddkResult.IDDK_INVALID_HANDLE:
		case IddkResult.IDDK_INVALID_PARAMETER:
		case IddkResult.IDDK_NOT_ENOUGH_BUFFER:
		case IddkResult.IDDK_WRONG_EYE_SUBTYPE:
		case IddkResult.IDDK_DEV_INSUFFICIENT_BUFFER:
		case IddkResult.IDDK_SEC_BAD_LEN:
		case IddkResult.IDDK_SEC_BAD_DATA:
		case IddkResult.IDDK_SEC_BAD_ALG:
		case IddkResult.IDDK_SEC_BAD_KEY:
		case IddkResult.IDDK_SEC_BAD_SIG:
			throwable = new IllegalArgumentException(message);
			break;
		case IddkResult.IDDK_UNSUPPORTED_COMMAND:
			throwable = new UnsupportedOperationException(message);
			break;
		case IddkResult.IDDK_DEV_FUNCTION_DISABLED:
		case IddkResult.IDDK_DEV_LOCKED:
		case IddkResult.IDDK_SEC_FAILED:
		case IddkResult.IDDK_SEC_WRONG_PASSWORD:
		case IddkResult.IDDK_SEC_ENCRYPT_ERROR:
		case IddkResult.IDDK_SEC_DECRYPT_ERROR:
		case IddkResult.IDDK_SEC_IMPORT_ERROR:
		case IddkResult.IDDK_SEC_EXPORT_ERROR:
		case IddkResult.IDDK_SEC_KEYGEN_ERROR:
		case IddkResult.IDDK_SEC_HASH_ERROR:
		case IddkResult.IDDK_SEC_SIG_ERROR:
		case IddkResult.IDDK_SEC_PRIVILEGE_RESTRICTED:
			throwable = new SecurityException(message);
			break;
		// Codes not listed above keep their numeric value inside an ExternalException.
		default:
			throwable = new ExternalException(-90, code, message, null);
			break;
		}
		return NError.setLast(throwable);
	}

	/**
	 * Gives English text for each known result code; setError uses it as the exception message.
	 */
	private static String getErrorMessage(IddkResult result) {
		String message;
		switch (result.getValue()) {
		case IddkResult.IDDK_FAILED:
			message = "The function failed.";
			break;
		case IddkResult.IDDK_DEVICE_NOT_FOUND:
			message = "No device can be found.";
			break;
		case IddkResult.IDDK_DEVICE_OPEN_FAILED:
			message = "The device cannot be opened or cannot be configured after successfully opened.";
			break;
		case IddkResult.IDDK_DEVICE_NOT_OPEN:
			message = "Device is not open.";
			break;
		case IddkResult.IDDK_DEVICE_ALREADY_OPEN:
			message = "Device has already been open.";
			break;
		case IddkResult.IDDK_DEVICE_ACCESS_DENIED:
			message = "Device cannot be accessed. Maybe it is occupied by another process.";
			break;
		case IddkResult.IDDK_TOO_MANY_OPEN_DEVICES:
			message = "A device cannot be opened since the specified number of open devices exceeds the maximum allowed limit.";
			break;
		case IddkResult.IDDK_DEVICE_IO_FAILED:
			message = "The device cannot be accessed or it fails to perform an IO operation.";
			break;
		case IddkResult.IDDK_DEVICE_IO_TIMEOUT:
			message = "An IO takes longer than a pre-defined timeout value.";
			break;
		case IddkResult.IDDK_DEVICE_IO_DATA_INVALID:
			message = "The IO data received from device is invalid or different from the expected data. Maybe there is some data corruption or unsynchronization between the device and the host system.";
			break;
		case IddkResult.IDDK_UNSUPPORTED_IMAGE_FORMAT:
			message = "A specific image format is not supported.";
			break;
		case IddkResult.IDDK_MEMORY_ALLOCATION_FAILED:
			message = "The library cannot allocate memory.";
			break;
		case IddkResult.IDDK_INVALID_MEMORY:
			message = "A memory area is invalid or corrupted.";
			break;
		case IddkResult.IDDK_INVALID_HANDLE:
			message = "Invalid deviceHandle value.";
			break;
		case IddkResult.IDDK_INVALID_PARAMETER:
			message = "Invalid parameters.";
			break;
		// Authentication error
		case IddkResult.IDDK_AUTHEN_FAILED:
			message = "The device fails to be authenticated.";
			break;
		case IddkResult.IDDK_NOT_ENOUGH_BUFFER:
			message = "The minimum required buffer needed for a specific function is not available.";
			break;
		case IddkResult.IDDK_VERSION_INCOMPATIBLE:
			message = "There is an incompatible version.";
			break;
		case IddkResult.IDDK_THREAD_FAILED:
			message = "The thread fails to be created.";
			break;
		case IddkResult.IDDK_UNSUPPORTED_COMMAND:
			message = "The specific command is unsupported.";
			break;
		case IddkResult.IDDK_IMAGE_CORRUPTED:
			message = "The image is corrupted.";
			break;
		case IddkResult.IDDK_WRONG_EYE_SUBTYPE:
			message = "The eye subtype is not correct.";
			break;
		case IddkResult.IDDK_UNKNOWN_DEVICE:
			message = "Unrecognized device.";
			break;
		case IddkResult.IDDK_UNEXPECTED_ERROR:
			message = "Unexpected error.";
			break;

		case IddkResult.IDDK_DEV_OUTOFMEMORY:
			message = "The device is out of memory.";
			break;
		case IddkResult.IDDK_DEV_NOT_ENOUGH_MEMORY:
			message = "The device does not have enough memory for the requested function.";
			break;
		case IddkResult.IDDK_DEV_INSUFFICIENT_BUFFER:
			message = "The minimum required buffer needed for the requested function is not available.";
			break;
		case IddkResult.IDDK_DEV_INVALID_LICENSE:
			message = "The license is invalid.";
			break;
		case IddkResult.IDDK_DEV_IO_FAILED:
			message = "The device cannot access its peripheral.";
			break;
		case IddkResult.IDDK_DEV_MODULE_NOT_FOUND:
			message = "The device cannot find a specific library module.";
			break;
		case IddkResult.IDDK_DEV_PROC_NOT_FOUND:
			message = "The device cannot find a specific process.";
			break;
		case IddkResult.IDDK_DEV_BAD_DATA:
			message = "Invalid data format.";
			break;
		case IddkResult.IDDK_DEV_FUNCTION_DISABLED:
			message = "The function is disabled by an administrator.";
			break;
		case IddkResult.IDDK_DEV_LOCKED:
			message = "The device is locked by an administrator. All functions except capture-related ones are enabled.";
			break;
		case IddkResult.IDDK_DEV_BUSY:
			message = "The device cannot perform the requested function because it is busy with capturing process. Some functions are allowed only when there is no capturing process going on.";
			break;

		case IddkResult.IDDK_DEV_RUNTIME_EXCEPTION:
			message = "The device encounters an unexpected exception.";
			break;

		case IddkResult.IDDK_SEC_FAILED:
			message = "A specific cryptography function fails to be performed.";
			break;
		case IddkResult.IDDK_SEC_INIT_FAILED:
			message = "The security module fails to be initialized.";
			break;
		case IddkResult.IDDK_SEC_WRONG_PASSWORD:
			message = "Cryptography password does not match.";
			break;
		case IddkResult.IDDK_SEC_BAD_LEN:
			message = "Bad cryptography data length.";
			break;
		case IddkResult.IDDK_SEC_BAD_DATA:
			message = "Bad cryptography data.";
			break;
		case IddkResult.IDDK_SEC_BAD_ALG:
			message = "Bad cryptography algorithm.";
			break;
		case IddkResult.IDDK_SEC_BAD_KEY:
			message = "Bad cryptography key.";
			break;
		case IddkResult.IDDK_SEC_BAD_SIG:
			message = "Bad signature.";
			break;
		case IddkResult.IDDK_SEC_ENCRYPT_ERROR:
			message = "Encryption error.";
			break;
		case IddkResult.IDDK_SEC_DECRYPT_ERROR:
			message = "Decryption error.";
			break;
		case IddkResult.IDDK_SEC_IMPORT_ERROR:
			message = "Key import error.";
			break;
		case IddkResult.IDDK_SEC_EXPORT_ERROR:
			message = "Key export error.";
			break;
		case IddkResult.IDDK_SEC_KEYGEN_ERROR:
			message = "Key generation error.";
			break;
		case IddkResult.IDDK_SEC_HASH_ERROR:
			message = "Hashing error.";
			break;
		case IddkResult.IDDK_SEC_SIG_ERROR:
			message = "Signing error.";
			break;
		case IddkResult.IDDK_SEC_PRIVILEGE_RESTRICTED:
			message = "The function requires Superuser's or Administrator's privileges.";
			break;

		case IddkResult.IDDK_SE_NOT_INIT:
			message = "The camera has not been initialized yet.";
			break;
		case IddkResult.IDDK_SE_NO_CAM:
			message = "The device cannot access to its iris camera(s).";
			break;
		case IddkResult.IDDK_SE_STARTSTOP_CAPTURE_FAILED:
			message = "The capture process fails to start/stop.";
			break;
		case IddkResult.IDDK_SE_QM_FAILED:
			message = "Quality Measurement module has not been initialized yet.";
			break;
		case IddkResult.IDDK_SE_NO_FRAME_AVAILABLE:
			message = "There is no iris frame available.";
			break;
		case IddkResult.IDDK_SE_NO_QUALIFIED_FRAME:
			message = "No qualified frame found.";
			break;
		case IddkResult.IDDK_SE_RIGHT_FRAME_UNQUALIFIED:
			message = "The image for the right eye is unqualified.";
			break;
		case IddkResult.IDDK_SE_LEFT_FRAME_UNQUALIFIED:
			message = "The image for the left eye is unqualified.";
			break;
		case IddkResult.IDDK_SE_COMPRESSION_FAILED:
			message = "Image compression failed.";
			break;
		// Keeps the text non-null for codes the switch does not name.
		default:
			message = "Unknown IDDK error occured";
		}
		return message;
	}

	/**
	 * True when the caller runs on the main looper's thread; requestPermission uses it to decide
	 * whether it may block.
	 */
	private static boolean isUIThread() {
		return Looper.getMainLooper().getThread() == Thread.currentThread();
	}

	/**
	 * Synchronized, so concurrent first calls still create only one module instance.
	 */
	public static synchronized NModule moduleOf() {
		if (instance == null) {
			instance = new NDMEvbeFenIriShield();
		}
		return instance.getModule();
	}

	/**
	 * Set by plugInternal and cleared by unplugInternal; all scanner calls go through it.
	 */
	private Iddk2000Apis iddkApi = null;

	/**
	 * Sent with the USB permission request, and also used as the monitor that requestPermission
	 * waits on and the receiver notifies.
	 */
	private PendingIntent permissionIntent = null;

	/**
	 * Module-wide, not per device: while true, a second capture on any scanner is refused and
	 * device-list updates reuse the current list.
	 */
	private volatile boolean isCapturing = false;

	/**
	 * Wakes every thread waiting in requestPermission once the permission result arrives, whether
	 * it was granted or refused.
	 */
	private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_USB_PERMISSION.equals(action)) {
				// Locks the same object the waiter uses, as notifyAll requires the caller to hold
				// that object's monitor.
				synchronized (permissionIntent) {
					permissionIntent.notifyAll();
				}
			}
		}
	};

	/**
	 * Private so the only instance comes from moduleOf.
	 */
	private NDMEvbeFenIriShield() {
	}

	/**
	 * Finds the first supported USB device, asks for permission if it lacks it and reports whether
	 * permission is held afterwards. Throws IllegalStateException when no supported device is
	 * attached.
	 */
	private boolean requestPermission() {
		IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
		// Registered only for the length of this call; the finally block unregisters it on every
		// path, including the exception thrown when no device is found.
		NCore.getContext().registerReceiver(usbReceiver, filter);
		UsbManager usbManager = (UsbManager) NCore.getContext().getSystemService(Context.USB_SERVICE);
		try {
			HashMap<String, UsbDevice> usbDevs = usbManager.getDeviceList();
			Iterator<UsbDevice> deviceIterator = usbDevs.values().iterator();
			UsbDevice device;
			// Walks the attached devices until one matches isDeviceSupported; running out throws,
			// so after the loop device is always a supported one.
			for (;;) {
				if (!deviceIterator.hasNext()) {
					throw new IllegalStateException("No supported devices found.");
				}

				device = deviceIterator.next();
				if (isDeviceSupported(device)) {
					break;
				}
			}
			// If permission is already held, no request is made and nothing waits.
			if (!usbManager.hasPermission(device)) {
				usbManager.requestPermission(device, permissionIntent);
				// The permission broadcast is delivered on the main thread, so waiting there would
				// block the very delivery that ends the wait; on the UI thread the call returns
				// without waiting and the final check may still see no permission.
				if (!isUIThread()) {
					synchronized (permissionIntent) {
						try {
							permissionIntent.wait();
						} catch (InterruptedException e) {
							Log.w(TAG, "Thread was interrupted while waiting for device permission.", e);
						}
					}
				}
			}

			// Asked again rather than trusting the broadcast, so a refusal or an interrupted wait
			// gives false.
			return usbManager.hasPermission(device);
		} finally {
			NCore.getContext().unregisterReceiver(usbReceiver);
		}
	}

	/**
	 * Acts only when a capture is running and pParam is that capture's own parameter; otherwise it
	 * does nothing.
	 */
	private void cancel(NDMEvbeFenIriShieldDevice device, Pointer pParam) {
		if (isCapturing && Objects.equals(pParam, device.pCaptureParam)) {
			// The capture loop sees this on its next pass and ends with CANCELED.
			device.cancelCapturing = true;

			// Blocks until the capture releases its monitor, which happens only after cleanup, so
			// the flag is cleared only once the capture is over and the next capture starts
			// uncancelled.
			synchronized (device.captureEvent) {
				device.cancelCapturing = false;
			}
		}
	}

	/**
	 * Called from the capture's finally block; clearing the flag lets the next capture start and
	 * lets device-list updates scan again.
	 */
	private void finishCapture(NDMEvbeFenIriShieldDevice device) {
		if (device == null) {
			throw new NullPointerException("device");
		}
		isCapturing = false;
	}

	/**
	 * Before a device object is released, cancels any capture running on it with its own stored
	 * parameter, so the match in cancel holds and the call waits for the capture to end.
	 */
	@Override
	protected void free(NDMDevice value) {
		if (value == null) {
			throw new NullPointerException("value");
		}

		NDMEvbeFenIriShieldDevice device = (NDMEvbeFenIriShieldDevice) value;
		cancel(device, device.pCaptureParam);
	}

	/**
	 * Needs an Android context and API level 19 or higher; it creates the permission intent and
	 * library instance that the other methods use, then runs a first device scan.
	 */
	@Override
	protected void plugInternal(String directory) {
		if (NCore.getContext() == null) {
			throw new NullPointerException("Android context is not set. Use NCore.setContext()");
		}
		if (Build.VERSION.SDK_INT < 19) {
			throw new UnsupportedOperationException("Android API Level is lower than minimum required API " + 19);
		}
		// Request code 0 and flags 0; the intent carries only the module's action so the receiver
		// can recognise it.
		permissionIntent = PendingIntent.getBroadcast(NCore.getContext(), 0, new Intent(ACTION_USB_PERMISSION), 0);
		iddkApi = Iddk2000Apis.getInstance(NCore.getContext());

		// Runs only after iddkApi is set, because the scan calls into the library.
		updateDeviceList();
	}

	/**
	 * Clears the references set by plugInternal.
	 */
	@Override
	protected void unplugInternal() {
		permissionIntent = null;
		iddkApi = null;
	}

	/**
	 * These getters return the fixed module identity constants declared above.
	 */
	@Override
	protected String getModuleName() {
		return MODULE_NAME;
	}

	@Override
	protected String getModuleCopyrightYears() {
		return MODULE_COPYRIGHT_YEARS;
	}

	@Override
	protected int getComponentVersionMajor() {
		return COMPONENT_VERSION_MAJOR;
	}

	@Override
	protected int getComponentVersionMinor() {
		return COMPONENT_VERSION_MINOR;
	}

	@Override
	protected int getModuleVersionBuild() {
		return MODULE_VERSION_BUILD;
	}

	@Override
	protected int getModuleVersionRevision() {
		return MODULE_VERSION_REVISION;
	}

	@Override
	protected String getPluginComponentCategory() {
		return PLUGIN_COMPONENT_CATEGORY;
	}

	@Override
	protected String getPluginName() {
		return PLUGIN_NAME;
	}

	@Override
	public EnumSet<NDeviceType> getSupportedDeviceTypes() {
		return EnumSet.of(NDeviceType.IRIS_SCANNER);
	}

	/**
	 * Builds the new device list from a fresh scan, reusing existing device objects whose id
	 * matches so their handles and capture state carry over.
	 */
	@Override
	public List<NDMDevice> updateDeviceListInternal() {
		List<NDMDevice> devices = new ArrayList<NDMDevice>();
		// While a capture runs, the current list is returned unchanged, so no scan runs and no new
		// device object opens a scanner during the capture.
		if (isCapturing) {
			devices = getDevices();
		} else {
			ArrayList<String> deviceDescs = new ArrayList<String>();

			// If the scan fails, the empty list is returned.
			IddkResult ret = iddkApi.scanDevices(deviceDescs);
			if (ret.intValue() == 0) {
				for (String name : deviceDescs) {
					boolean found = false;
					// Linear search over the current devices; for example, with scanned ids A and
					// B where only A is known, A's object is reused and a new object is built for
					// B.
					for (NDMDevice ndmDevice : getDevices()) {
						if (ndmDevice instanceof NDMEvbeFenIriShieldDevice) {
							if (((NDMEvbeFenIriShieldDevice) ndmDevice).deviceId.equals(name)) {
								found = true;
								devices.add(ndmDevice);
								break;
							}
						}
					}
					// New ids go through the constructor, which opens the scanner once to query
					// it.
					if (!found) {
						devices.add(new NDMEvbeFenIriShieldDevice(name));
					}
				}
			}
		}
		return devices;
	}

	@Override
	public EnumSet<NDeviceType> getDeviceType(Pointer pDevice) {
		return EnumSet.of(NDeviceType.IRIS_SCANNER);
	}

	/**
	 * Formats as the make, a space and the scanner id, so id X gives "EvbeFen X";
	 * getDeviceDisplayName returns the same string.
	 */
	@Override
	public String getDeviceId(Pointer pDevice) {
		NDMEvbeFenIriShieldDevice device = (NDMEvbeFenIriShieldDevice) NDMDevice.fromHandle(pDevice, NDMEvbeFenIriShieldDevice.class);
		return String.format("%s %s", NDM_IRI_TECH_MAKE, device.deviceId);
	}

	@Override
	public String getDeviceDisplayName(Pointer pDevice) {
		NDMEvbeFenIriShieldDevice device = (NDMEvbeFenIriShieldDevice) NDMDevice.fromHandle(pDevice, NDMEvbeFenIriShieldDevice.class);
		return String.format("%s %s", NDM_IRI_TECH_MAKE, device.deviceId);
	}

	@Override
	public String getDeviceMake(Pointer pDevice) {
		return NDM_IRI_TECH_MAKE;
	}

	/**
	 * Forwards to cancel, which ignores pParam values that do not belong to the running capture.
	 */
	@Override
	public void cancelBiometricDevice(Pointer pDevice, Pointer pParam) {
		NDMEvbeFenIriShieldDevice device = (NDMEvbeFenIriShieldDevice) NDMDevice.fromHandle(pDevice, NDMEvbeFenIriShieldDevice.class);
		cancel(device, pParam);
	}

	@Override
	public EnumSet<NBiometricType> getBiometricDeviceBiometricType(Pointer pDevice) {
		return EnumSet.of(NBiometricType.IRIS);
	}

	/**
	 * Returns the array computed in the device constructor.
	 */
	@Override
	public NEPosition[] getIrisScannerSupportedPositions(Pointer pDevice) {
		NDMEvbeFenIriShieldDevice device = (NDMEvbeFenIriShieldDevice) NDMDevice.fromHandle(pDevice, NDMEvbeFenIriShieldDevice.class);
		return device.supportedPositions;
	}

	/**
	 * Runs a complete automatic capture. It fills images with result images and rImageCount with
	 * how many were set, and returns the last status, which the preview callback may have changed.
	 * Throws for manual capture, a second concurrent capture, missing permission or a wrong images
	 * length.
	 */
	@Override
	public NBiometricStatus captureIrisScanner(Pointer pDevice, NObject captureInfo, NEPosition position,
			NEPosition[] arMissingPositions, boolean automatic, int timeoutMilliseconds, NEAttributes[] objects, NImage[] images, int imagesLength,
			IntByReference rImageCount, NDMInterfaceV1.IrisScannerPreview preview, Pointer pParam) {
		NDMEvbeFenIriShieldDevice device = (NDMEvbeFenIriShieldDevice) NDMDevice.fromHandle(pDevice, NDMEvbeFenIriShieldDevice.class);
		// Only auto-capture is configured for startCapture, so manual capture is refused before
		// any state changes.
		if (!automatic) {
			throw new UnsupportedOperationException("Module does not support non-automatic capturing");
		}

		// The check and the setting are one step, so of two calls arriving at once only one passes.
		synchronized (this) {
			if (isCapturing) {
				throw new IllegalStateException("Scanner is already capturing");
			}
			isCapturing = true;
		}

		int imageCount;
		int positionType;
		NEPosition[] availablePositions;
		int imagesInternalCount;

		NBiometricStatus status = NBiometricStatus.NONE;
		NImage[] internalImages = null;
		boolean opened = false;
		boolean initialized = false;
		boolean started = false;

		// Held until cleanup ends, so cancel and free block on this monitor for the whole capture.
		synchronized (device.captureEvent) {
			try {
				// Stored first so that a cancel arriving during the permission wait already
				// matches this capture.
				device.pCaptureParam = pParam;

				if (!requestPermission()) {
					throw new IllegalStateException("Permissions were not granted");
				}

				// The requested position, minus the missing ones, decides both the eye subtype and
				// how many images are expected.
				availablePositions = position.getAvailableParts(arMissingPositions);
				imagesInternalCount = availablePositions.length;
				// One part maps to the left, right or unknown eye subtype; exactly two parts map
				// to both eyes; any other count is unsupported.
				if (imagesInternalCount == 1) {
					switch (availablePositions[0]) {
					case LEFT:
						positionType = IddkEyeSubType.IDDK_LEFT_EYE;
						break;
					case RIGHT:
						positionType = IddkEyeSubType.IDDK_RIGHT_EYE;
						break;
					default:
						positionType = IddkEyeSubType.IDDK_UNKNOWN_EYE;
						break;
					}
				} else {
					if (availablePositions.length != 2) {
						throw new UnsupportedOperationException();
					}
					positionType = IddkEyeSubType.IDDK_BOTH_EYE;
					// For a two-eye capture, RIGHT and UNKNOWN attributes point at image 0 and
					// LEFT at image 1; other positions keep their index.
					for (NEAttributes attr : objects) {
						switch (attr.getPosition()) {
						case LEFT:
							attr.setImageIndex(1);
							break;
						case RIGHT:
							attr.setImageIndex(0);
							break;
						case UNKNOWN:
							attr.setImageIndex(0);
							break;
						default:
							break;
						}
					}
				}

				// The caller's images array must have exactly one slot per expected part, for
				// example 2 for both eyes.
				if (imagesInternalCount != imagesLength) {
					throw new IllegalArgumentException("Invalid length of images");
				}

				internalImages = new NImage[imagesInternalCount];

				// Each step that succeeds sets its flag, so the finally block undoes only the
				// steps that actually happened.
				check(iddkApi.openDevice(device.deviceId, device.deviceHandle));
				opened = true;

				check(iddkApi.initCamera(device.deviceHandle, null, null));
				initialized = true;

				// Asks for 3 frames in frame-based auto-capture at normal quality for the chosen
				// eye subtype.
				check(iddkApi.startCapture(device.deviceHandle, CAPTURE_MODE, REQUIRED_NUMBER_OF_FRAMES, QUALITY_MODE,
						CAPTURE_OPERATION_MODE, new IddkEyeSubType(positionType), true, null));
				started = true;

				IddkCaptureStatus captureStatus = new IddkCaptureStatus();
				ArrayList<IddkImage> iddkImages = new ArrayList<IddkImage>();
				IddkInteger maxEyeSubtypes = new IddkInteger();
				// Polls the library until the status becomes final, showing each new frame to the
				// preview callback.
				do {
					// A cancel request ends the capture with CANCELED without reading another
					// frame.
					if (device.cancelCapturing) {
						status = NBiometricStatus.CANCELED;
					} else {
						// read stream image
						IddkResult ret = iddkApi.getStreamImage(device.deviceHandle, iddkImages, maxEyeSubtypes, captureStatus);
						// When no stream image is returned, the capture status is read on its own;
						// a failure there throws.
						if (ret.intValue() != 0) {
							check(iddkApi.getCaptureStatus(device.deviceHandle, captureStatus));
						}
						switch (captureStatus.getValue()) {
						case IddkCaptureStatus.IDDK_READY:
							status = NBiometricStatus.OBJECT_NOT_FOUND;
							break;
						case IddkCaptureStatus.IDDK_CAPTURING:
							status = NBiometricStatus.NONE;
							break;
						case IddkCaptureStatus.IDDK_COMPLETE:
							status = NBiometricStatus.OK;
							break;
						case IddkCaptureStatus.IDDK_ABORT:
							status = NBiometricStatus.CANCELED;
							break;
						default:
							status = NBiometricStatus.BAD_OBJECT;
						}
						// Only when frames arrived are the previous preview wrappers disposed and
						// replaced; otherwise the last frames are shown again.
						if (iddkImages != null && maxEyeSubtypes.getValue() > 0) {
							for (NImage img : internalImages) {
								if (img != null) {
									img.dispose();
								}
							}

							// Expects the stream list to hold at least one entry per expected part
							// and wraps each as 8-bit grayscale with the width as row stride.
							for (int i = 0; i < imagesInternalCount; i++) {
								IddkImage iddkImage = iddkImages.get(i);
								internalImages[i] = NImage.getWrapper(NPixelFormat.GRAYSCALE_8U, iddkImage.getImageWidth(), iddkImage.getImageHeight(),
										iddkImage.getImageWidth(), NBuffer.fromArray(iddkImage.getImageData()));
							}
						}
						// The callback receives the mapped status and its return value becomes the
						// status, so it can end or extend the capture.
						status = preview.preview(device, captureInfo, internalImages, status, pParam);
					}
				} while (!status.isFinal());

				// Stays 0 unless the capture completed with OK.
				imageCount = 0;
				if (status == NBiometricStatus.OK) {
					ArrayList<IddkImage> iddkFinalImages = new ArrayList<IddkImage>();
					IddkInteger maxSubtypes = new IddkInteger();
					// Reading the final images may report one eye as unqualified; only other
					// failures throw.
					IddkResult res = iddkApi.getResultImage(device.deviceHandle, IMAGE_KIND, IMAGE_FORMAT, (byte) 1, iddkFinalImages, maxSubtypes);

					// an unqualified left or right eye image is not treated as an error
					if (res.getValue() != 0 && !(res.getValue() == IddkResult.IDDK_SE_LEFT_FRAME_UNQUALIFIED || res.getValue() == IddkResult.IDDK_SE_RIGHT_FRAME_UNQUALIFIED)) {
						NResult.check(setError(res));
					}
					// Fewer returned subtypes than expected parts fails, so the loop below never
					// indexes past the expected parts.
					if (maxSubtypes.getValue() < imagesInternalCount) {
						throw new IllegalArgumentException("Invalid eye subtype count");
					}

					for (int i = 0; i < imagesInternalCount; i++) {
						IddkImage iddkFinalImage = iddkFinalImages.get(i);
						// an unqualified eye's slot comes back without image data and gets no image
						if (iddkFinalImage.getImageData() == null) {
							continue;
						}
						images[i] = NImage.fromData(NPixelFormat.GRAYSCALE_8U, iddkFinalImage.getImageWidth(), iddkFinalImage.getImageHeight(),
								iddkFinalImage.getImageWidth(), iddkFinalImage.getImageWidth(), ByteBuffer.wrap(iddkFinalImage.getImageData()));
						// Adds a reference to each image given to the caller.
						NObject.ref(images[i].getHandle());
						imageCount++;
					}
				}
				// Can be lower than the expected count when an unqualified eye's slot was skipped.
				rImageCount.setValue(imageCount);
			} finally {
				// Cleanup runs on every path: preview wrappers are disposed, then capture is
				// stopped, the camera deinitialised and the device closed, the reverse of setup
				// order.
				if (internalImages != null) {
					for (NImage img : internalImages) {
						if (img != null) {
							img.dispose();
						}
					}
					internalImages = null;
				}
				if (started) {
					iddkApi.stopCapture(device.deviceHandle);
				}
				if (initialized) {
					iddkApi.deinitCamera(device.deviceHandle);
				}
				if (opened) {
					iddkApi.closeDevice(device.deviceHandle);
				}
				// Runs last, so a new capture cannot start before this one has released the
				// hardware.
				finishCapture(device);
			}
		}
		// Reached only after the monitor is released.
		return status;
	}

}
