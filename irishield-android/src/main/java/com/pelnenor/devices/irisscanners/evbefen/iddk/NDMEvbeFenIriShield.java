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

public final class NDMEvbeFenIriShield extends NDMModuleV1Impl {

	private final class NDMEvbeFenIriShieldDevice extends NDMDevice {

		private final String deviceId;
		private final NEPosition[] supportedPositions;

		/**
		 * This flag is written by cancel and read by the capture loop on another thread, so it is
		 * volatile.
		 */
		private volatile boolean cancelCapturing;
		private Pointer pCaptureParam;
		private final HIRICAMM deviceHandle;
		/**
		 * This is the lock that is held for the whole capture and waited on by cancel.
		 */
		private Object captureEvent;

		NDMEvbeFenIriShieldDevice(String deviceId) {
			this.deviceId = deviceId;
			deviceHandle = new HIRICAMM();

			IddkInteger isBino = new IddkInteger();
			// The query needs an open handle, so the scanner is opened around it.
			if (iddkApi.openDevice(deviceId, deviceHandle).getValue() == 0) {
				iddkApi.Iddk_IsBinocular(deviceHandle, isBino);
			}
			iddkApi.closeDevice(deviceHandle);
			// A binocular device offers left, right and both. A monocular device offers only
			// UNKNOWN.
			if (isBino.getValue() == 1) { // Device is binocular
				supportedPositions = new NEPosition[] { NEPosition.LEFT, NEPosition.RIGHT, NEPosition.BOTH };

			} else { // Device is monocular
				supportedPositions = new NEPosition[] { NEPosition.UNKNOWN };
			}
			captureEvent = new Object();
		}

	}
	private static final String TAG = NDMEvbeFenIriShield.class.getSimpleName();

	private static final String ACTION_USB_PERMISSION = NDMEvbeFenIriShield.class.getName() + ".USB_PERMISSION";
	private static final IddkCaptureMode CAPTURE_MODE = new IddkCaptureMode(2);
	/**
	 * This is the number of frames requested from startCapture.
	 */
	private static final int REQUIRED_NUMBER_OF_FRAMES = 3;
	private static final IddkQualityMode QUALITY_MODE = new IddkQualityMode(1);
	private static final IddkCaptureOperationMode CAPTURE_OPERATION_MODE = new IddkCaptureOperationMode(1);
	private static final IddkImageKind IMAGE_KIND = new IddkImageKind(1);
	private static final IddkImageFormat IMAGE_FORMAT = new IddkImageFormat(2);

	private static final String MODULE_NAME = "NdmEvbeFenIriShield";
	private static final String MODULE_COPYRIGHT_YEARS = "2013-2017";

	private static final int COMPONENT_VERSION_MAJOR = 10;
	private static final int COMPONENT_VERSION_MINOR = 0;

	private static final int MODULE_VERSION_BUILD = 0;
	private static final int MODULE_VERSION_REVISION = 0;

	private static final String PLUGIN_NAME = "EvbeFen IriShield";
	private static final String PLUGIN_COMPONENT_CATEGORY = "Iris Scanner";

	private static final String NDM_IRI_TECH_MAKE = "EvbeFen";
	private static NDMEvbeFenIriShield instance;

	/**
	 * Support is decided by fixed vendor and product ids. Either of the two product ids is
	 * accepted.
	 */
	private static boolean isDeviceSupported(UsbDevice device) {
		return device.getVendorId() == 8035 && (device.getProductId() == 61441 || device.getProductId() == 61445);
	}

	/**
	 * A result of 0 means success. Any other code becomes an exception through setError.
	 */
	private static void check(IddkResult result) {
		if (result.getValue() != 0) {
			NResult.check(setError(result));
		}
	}

	/**
	 * Each IDDK result code maps to a Java exception type. Codes not listed fall back to
	 * ExternalException carrying the raw code. The return value is the error code recorded by
	 * NError.setLast.
	 */
	private static int setError(IddkResult result) {
		int code = result.getValue();

		String message = getErrorMessage(result);

		Throwable throwable;
		switch (code) {
		case 1:
		case 2:
		case 3:
		case 7:
		case 13:
		case 16:
		case 18:
		case 19:
		case 23:
		case 255:
		case 4100:
		case 4102:
		case 4103:
		case 4351:
		case 8194:
		case 12290:
		case 12291:
		case 12293:
		case 12294:
		case 12295:
		case 12296:
		case 12297:
			throwable = new Exception(message);
			break;
		case 4:
		case 5:
		case 4107:
		case 12289:
		case 12292:
			throwable = new IllegalStateException(message);
			break;
		case 6:
		case 8:
		case 9:
		case 10:
		case 11:
		case 21:
		case 4101:
		case 4104:
			throwable = new IOException(message);
			break;
		case 12:
		case 4097:
		case 4098:
			throwable = new OutOfMemoryError(message);
			break;
		case 14:
		case 15:
		case 17:
		case 22:
		case 4099:
		case 8196:
		case 8197:
		case 8198:
		case 8199:
		case 8200:
			throwable = new IllegalArgumentException(message);
			break;
		case 20:
			throwable = new UnsupportedOperationException(message);
			break;
		case 4105:
		case 4106:
		case 8193:
		case 8195:
		case 8201:
		case 8202:
		case 8203:
		case 8204:
		case 8205:
		case 8206:
		case 8207:
		case 8208:
			throwable = new SecurityException(message);
			break;
		default:
			throwable = new ExternalException(-90, code, message, null);
			break;
		}
		return NError.setLast(throwable);
	}

	private static String getErrorMessage(IddkResult result) {
		String message;
		switch (result.getValue()) {
		case 1:
			message = "The function failed.";
			break;
		case 2:
			message = "No device can be found.";
			break;
		case 3:
			message = "The device cannot be opened or cannot be configured after successfully opened.";
			break;
		case 4:
			message = "Device is not open.";
			break;
		case 5:
			message = "Device has already been open.";
			break;
		case 6:
			message = "Device cannot be accessed. Maybe it is occupied by another process.";
			break;
		case 7:
			message = "A device cannot be opened since the specified number of open devices exceeds the maximum allowed limit.";
			break;
		case 8:
			message = "The device cannot be accessed or it fails to perform an IO operation.";
			break;
		case 9:
			message = "An IO takes longer than a pre-defined timeout value.";
			break;
		case 10:
			message = "The IO data received from device is invalid or different from the expected data. Maybe there is some data corruption or unsynchronization between the device and the host system.";
			break;
		case 11:
			message = "A specific image format is not supported.";
			break;
		case 12:
			message = "The library cannot allocate memory.";
			break;
		case 13:
			message = "A memory area is invalid or corrupted.";
			break;
		case 14:
			message = "Invalid deviceHandle value.";
			break;
		case 15:
			message = "Invalid parameters.";
			break;
		// Authentication error
		case 16:
			message = "The device fails to be authenticated.";
			break;
		case 17:
			message = "The minimum required buffer needed for a specific function is not available.";
			break;
		case 18:
			message = "There is an incompatible version.";
			break;
		case 19:
			message = "The thread fails to be created.";
			break;
		case 20:
			message = "The specific command is unsupported.";
			break;
		case 21:
			message = "The image is corrupted.";
			break;
		case 22:
			message = "The eye subtype is not correct.";
			break;
		case 23:
			message = "Unrecognized device.";
			break;
		case 255:
			message = "Unexpected error.";
			break;

		case 4097:
			message = "The device is out of memory.";
			break;
		case 4098:
			message = "The device does not have enough memory for the requested function.";
			break;
		case 4099:
			message = "The minimum required buffer needed for the requested function is not available.";
			break;
		case 4100:
			message = "The license is invalid.";
			break;
		case 4101:
			message = "The device cannot access its peripheral.";
			break;
		case 4102:
			message = "The device cannot find a specific library module.";
			break;
		case 4103:
			message = "The device cannot find a specific process.";
			break;
		case 4104:
			message = "Invalid data format.";
			break;
		case 4105:
			message = "The function is disabled by an administrator.";
			break;
		case 4106:
			message = "The device is locked by an administrator. All functions except capture-related ones are enabled.";
			break;
		case 4107:
			message = "The device cannot perform the requested function because it is busy with capturing process. Some functions are allowed only when there is no capturing process going on.";
			break;

		case 4351:
			message = "The device encounters an unexpected exception.";
			break;

		case 8193:
			message = "A specific cryptography function fails to be performed.";
			break;
		case 8194:
			message = "The security module fails to be initialized.";
			break;
		case 8195:
			message = "Cryptography password does not match.";
			break;
		case 8196:
			message = "Bad cryptography data length.";
			break;
		case 8197:
			message = "Bad cryptography data.";
			break;
		case 8198:
			message = "Bad cryptography algorithm.";
			break;
		case 8199:
			message = "Bad cryptography key.";
			break;
		case 8200:
			message = "Bad signature.";
			break;
		case 8201:
			message = "Encryption error.";
			break;
		case 8202:
			message = "Decryption error.";
			break;
		case 8203:
			message = "Key import error.";
			break;
		case 8204:
			message = "Key export error.";
			break;
		case 8205:
			message = "Key generation error.";
			break;
		case 8206:
			message = "Hashing error.";
			break;
		case 8207:
			message = "Signing error.";
			break;
		case 8208:
			message = "The function requires Superuser's or Administrator's privileges.";
			break;

		case 12289:
			message = "The camera has not been initialized yet.";
			break;
		case 12290:
			message = "The device cannot access to its iris camera(s).";
			break;
		case 12291:
			message = "The capture process fails to start/stop.";
			break;
		case 12292:
			message = "Quality Measurement module has not been initialized yet.";
			break;
		case 12293:
			message = "There is no iris frame available.";
			break;
		case 12294:
			message = "No qualified frame found.";
			break;
		case 12295:
			message = "The image for the right eye is unqualified.";
			break;
		case 12296:
			message = "The image for the left eye is unqualified.";
			break;
		case 12297:
			message = "Image compression failed.";
			break;
		default:
			message = "Unknown IDDK error occured";
		}
		return message;
	}

	/**
	 * True only when running on the main looper's thread.
	 */
	private static boolean isUIThread() {
		return Looper.getMainLooper().getThread() == Thread.currentThread();
	}

	/**
	 * The module is created lazily once and shared. Synchronization keeps concurrent first calls
	 * from creating two instances.
	 */
	public static synchronized NModule moduleOf() {
		if (instance == null) {
			instance = new NDMEvbeFenIriShield();
		}
		return instance.getModule();
	}

	private Iddk2000Apis iddkApi = null;

	private PendingIntent permissionIntent = null;

	/**
	 * This flag is shared across all devices of the module, so only one capture can run at a time.
	 */
	private volatile boolean isCapturing = false;

	private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_USB_PERMISSION.equals(action)) {
				// permissionIntent serves as the monitor that requestPermission waits on, so it
				// must be non-null while plugged.
				synchronized (permissionIntent) {
					permissionIntent.notifyAll();
				}
			}
		}
	};

	private NDMEvbeFenIriShield() {
	}

	private boolean requestPermission() {
		IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
		NCore.getContext().registerReceiver(usbReceiver, filter);
		UsbManager usbManager = (UsbManager) NCore.getContext().getSystemService(Context.USB_SERVICE);
		try {
			HashMap<String, UsbDevice> usbDevs = usbManager.getDeviceList();
			Iterator<UsbDevice> deviceIterator = usbDevs.values().iterator();
			UsbDevice device;
			// Only the first supported device in the USB list is used. Having none throws instead
			// of returning false.
			for (;;) {
				if (!deviceIterator.hasNext()) {
					throw new IllegalStateException("No supported devices found.");
				}

				device = deviceIterator.next();
				if (isDeviceSupported(device)) {
					break;
				}
			}
			if (!usbManager.hasPermission(device)) {
				usbManager.requestPermission(device, permissionIntent);
				// On the UI thread there is no waiting, since blocking it would stall the
				// broadcast delivery. The result is simply whatever permission is already granted.
				if (!isUIThread()) {
					synchronized (permissionIntent) {
						try {
							// The wait is woken by usbReceiver on the permission broadcast. An
							// interrupt ends the wait early, and the current permission state is
							// returned.
							permissionIntent.wait();
						} catch (InterruptedException e) {
							Log.w(TAG, "Thread was interrupted while waiting for device permission.", e);
						}
					}
				}
			}

			return usbManager.hasPermission(device);
		} finally {
			NCore.getContext().unregisterReceiver(usbReceiver);
		}
	}

	private void cancel(NDMEvbeFenIriShieldDevice device, Pointer pParam) {
		// A cancel only applies when a capture is running and pParam is the same parameter that
		// capture was started with. Any other request is ignored.
		if (isCapturing && Objects.equals(pParam, device.pCaptureParam)) {
			device.cancelCapturing = true;

			// Setting the flag before taking the lock matters: the capture thread holds
			// captureEvent for the whole capture, so this block waits until the capture loop sees
			// the flag, ends and releases the lock. Only then is the flag cleared, so the next
			// capture starts uncancelled.
			synchronized (device.captureEvent) {
				device.cancelCapturing = false;
			}
		}
	}

	private void finishCapture(NDMEvbeFenIriShieldDevice device) {
		if (device == null) {
			throw new NullPointerException("device");
		}
		isCapturing = false;
	}

	@Override
	protected void free(NDMDevice value) {
		if (value == null) {
			throw new NullPointerException("value");
		}

		NDMEvbeFenIriShieldDevice device = (NDMEvbeFenIriShieldDevice) value;
		// Freeing a device cancels any capture started with that device's parameter, and this may
		// block until that capture ends.
		cancel(device, device.pCaptureParam);
		device = null;
	}

	@Override
	protected void plugInternal(String directory) {
		if (NCore.getContext() == null) {
			throw new NullPointerException("Android context is not set. Use NCore.setContext()");
		}
		// API level 19 is the minimum enforced here. Plugging fails below it.
		if (Build.VERSION.SDK_INT < 19) {
			throw new UnsupportedOperationException("Android API Level is lower than minimum required API " + 19);
		}
		permissionIntent = PendingIntent.getBroadcast(NCore.getContext(), 0, new Intent(ACTION_USB_PERMISSION), 0);
		iddkApi = Iddk2000Apis.getInstance(NCore.getContext());

		// The device list is built immediately once iddkApi is available.
		updateDeviceList();
	}

	@Override
	protected void unplugInternal() {
		// References are dropped here. Capture and permission calls after unplugging would find
		// them null.
		permissionIntent = null;
		iddkApi = null;
	}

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

	@Override
	public List<NDMDevice> updateDeviceListInternal() {
		List<NDMDevice> devices = new ArrayList<NDMDevice>();
		// During a capture the current list is kept unchanged, so devices in use are not rebuilt.
		if (isCapturing) {
			devices = getDevices();
		} else {
			ArrayList<String> deviceDescs = new ArrayList<String>();

			IddkResult ret = iddkApi.scanDevices(deviceDescs);
			if (ret.intValue() == 0) {
				// Existing device objects are reused when their id is rescanned. Only new ids get
				// a new object, and devices missing from the scan are dropped. If the scan fails,
				// the list comes back empty.
				for (String name : deviceDescs) {
					boolean found = false;
					for (NDMDevice ndmDevice : getDevices()) {
						if (ndmDevice instanceof NDMEvbeFenIriShieldDevice) {
							if (((NDMEvbeFenIriShieldDevice) ndmDevice).deviceId.equals(name)) {
								found = true;
								devices.add(ndmDevice);
								break;
							}
						}
					}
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

	@Override
	public String getDeviceId(Pointer pDevice) {
		NDMEvbeFenIriShieldDevice device = (NDMEvbeFenIriShieldDevice) NDMDevice.fromHandle(pDevice, NDMEvbeFenIriShieldDevice.class);
		// Both the id and the display name are the make followed by the scanned device id.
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

	@Override
	public void cancelBiometricDevice(Pointer pDevice, Pointer pParam) {
		NDMEvbeFenIriShieldDevice device = (NDMEvbeFenIriShieldDevice) NDMDevice.fromHandle(pDevice, NDMEvbeFenIriShieldDevice.class);
		cancel(device, pParam);
	}

	@Override
	public EnumSet<NBiometricType> getBiometricDeviceBiometricType(Pointer pDevice) {
		return EnumSet.of(NBiometricType.IRIS);
	}

	@Override
	public NEPosition[] getIrisScannerSupportedPositions(Pointer pDevice) {
		NDMEvbeFenIriShieldDevice device = (NDMEvbeFenIriShieldDevice) NDMDevice.fromHandle(pDevice, NDMEvbeFenIriShieldDevice.class);
		return device.supportedPositions;
	}

	@Override
	public NBiometricStatus captureIrisScanner(Pointer pDevice, NObject captureInfo, NEPosition position,
			NEPosition[] arMissingPositions, boolean automatic, int timeoutMilliseconds, NEAttributes[] objects, NImage[] images, int imagesLength,
			IntByReference rImageCount, NDMInterfaceV1.IrisScannerPreview preview, Pointer pParam) {
		NDMEvbeFenIriShieldDevice device = (NDMEvbeFenIriShieldDevice) NDMDevice.fromHandle(pDevice, NDMEvbeFenIriShieldDevice.class);
		// Only automatic capture is supported. This check happens before any state changes.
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

		// The whole capture, including cleanup, runs under captureEvent. A concurrent cancel
		// therefore blocks until this method is about to return.
		synchronized (device.captureEvent) {
			try {
				device.pCaptureParam = pParam;

				// Permission is requested on every capture. When called off the UI thread, this
				// blocks until the user answers.
				if (!requestPermission()) {
					throw new IllegalStateException("Permissions were not granted");
				}

				availablePositions = position.getAvailableParts(arMissingPositions);
				imagesInternalCount = availablePositions.length;
				// A single position maps to eye subtype 2 for LEFT and 1 for RIGHT. Anything else
				// maps to 0.
				if (imagesInternalCount == 1) {
					switch (availablePositions[0]) {
					case LEFT:
						positionType = 2;
						break;
					case RIGHT:
						positionType = 1;
						break;
					default:
						positionType = 0;
						break;
					}
				} else {
					// Besides one position, only exactly two are accepted. Two positions select
					// subtype 0x3.
					if (availablePositions.length != 2) {
						throw new UnsupportedOperationException();
					}
					positionType = 0x3; // both
					// For two-eye capture the right eye (or an unknown position) gets image index
					// 0 and the left eye gets index 1. This matches the order of the images read
					// below.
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

				// The caller's images array must have exactly one slot per available position, or
				// the capture is rejected before the device is opened.
				if (imagesInternalCount != imagesLength) {
					throw new IllegalArgumentException("Invalid length of images");
				}

				internalImages = new NImage[imagesInternalCount];

				check(iddkApi.openDevice(device.deviceId, device.deviceHandle));
				opened = true;

				check(iddkApi.initCamera(device.deviceHandle, null, null));
				initialized = true;

				check(iddkApi.startCapture(device.deviceHandle, CAPTURE_MODE, REQUIRED_NUMBER_OF_FRAMES, QUALITY_MODE,
						CAPTURE_OPERATION_MODE, new IddkEyeSubType(positionType), true, null));
				started = true;

				IddkCaptureStatus captureStatus = new IddkCaptureStatus();
				ArrayList<IddkImage> iddkImages = new ArrayList<IddkImage>();
				IddkInteger maxEyeSubtypes = new IddkInteger();
				// The loop ends only when a final status comes back. That status may come from the
				// capture status mapping, from a cancel, or from whatever the preview callback
				// returns. The callback can replace the status on every frame.
				do {
					if (device.cancelCapturing) {
						status = NBiometricStatus.CANCELED;
					} else {
						// read stream image
						IddkResult ret = iddkApi.getStreamImage(device.deviceHandle, iddkImages, maxEyeSubtypes, captureStatus);
						if (ret.intValue() != 0) {
							IddkResult tempRet = iddkApi.getCaptureStatus(device.deviceHandle, captureStatus);
							check(tempRet);
						}
						switch (captureStatus.getValue()) {
						case 1:
							status = NBiometricStatus.OBJECT_NOT_FOUND;
							break;
						case 2:
							status = NBiometricStatus.NONE;
							break;
						case 3:
							status = NBiometricStatus.OK;
							break;
						case 5:
							status = NBiometricStatus.CANCELED;
							break;
						default:
							status = NBiometricStatus.BAD_OBJECT;
						}
						// Previous preview images are disposed before new wrappers are built. Only
						// the first imagesInternalCount stream images are read, so the stream must
						// hold at least that many.
						if (iddkImages != null && maxEyeSubtypes.getValue() > 0) {
							for (NImage img : internalImages) {
								if (img != null) {
									img.dispose();
									img = null;
								}
							}

							for (int i = 0; i < imagesInternalCount; i++) {
								IddkImage iddkImage = iddkImages.get(i);
								internalImages[i] = NImage.getWrapper(NPixelFormat.GRAYSCALE_8U, iddkImage.getImageWidth(), iddkImage.getImageHeight(),
										iddkImage.getImageWidth(), NBuffer.fromArray(iddkImage.getImageData()));
							}
						}
						// Every frame calls preview, even when no new images arrived. In that case
						// it gets the previous array, or nulls before the first frame.
						status = preview.preview(device, captureInfo, internalImages, status, pParam);
					}
				} while (!status.isFinal());

				imageCount = 0;
				if (status == NBiometricStatus.OK) {
					ArrayList<IddkImage> iddkFinalImages = new ArrayList<IddkImage>();
					IddkInteger maxSubtypes = new IddkInteger();
					IddkResult res = iddkApi.getResultImage(device.deviceHandle, IMAGE_KIND, IMAGE_FORMAT, (byte) 1, iddkFinalImages, maxSubtypes);

					// an unqualified left or right eye image is not treated as an error
					if (res.getValue() != 0 && !(res.getValue() == 12296 || res.getValue() == 12295)) {
						NResult.check(setError(res));
					}
					// The result must hold at least one subtype per requested position before
					// indexing into iddkFinalImages.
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
						// The extra reference keeps each returned image alive for the caller after
						// this method returns.
						NObject.ref(images[i].getHandle());
						imageCount++;
					}
				}
				rImageCount.setValue(imageCount);
			} finally {
				if (internalImages != null) {
					for (NImage img : internalImages) {
						if (img != null) {
							img.dispose();
							img = null;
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
				// Clearing isCapturing last keeps the device list frozen during the whole
				// teardown, and it also rejects new captures during that time.
				finishCapture(device);
			}
		}
		return status;
	}

}
