/*
 * Gives Android apps one shared entry point for driving a USB iris camera. getInstance builds the
 * single instance, creates one UsbController and FirmwareProtocol, and allocates the gallery and
 * template buffers. Every device call does the same checks in order: controller present, handle in
 * the open table, device opened. It then fills the protocol's shared command block, runs one
 * firmware command and decodes the little-endian status block or data buffer. openDevice sets the
 * firmware version and binocular flag, initCamera sizes the image buffers, and startCapture may
 * start a FirmwareThread that runs captureProcess through gCaptureProc; later calls rely on that
 * state and order.
 */
package com.evbefen.iddk.android;

import android.annotation.SuppressLint;
import android.content.Context;

import com.evbefen.driver.UsbController;
import com.evbefen.driver.UsbControlMessage;
import com.evbefen.driver.UsbDataObject;
import com.evbefen.driver.UsbErrorCode;
import com.evbefen.driver.UsbLog;
import com.evbefen.driver.UsbProductId;
import com.evbefen.firmware.FirmwareCommand;
import com.evbefen.firmware.FirmwareData;
import com.evbefen.firmware.FirmwareProc;
import com.evbefen.firmware.FirmwareProtocol;
import com.evbefen.firmware.FirmwareThread;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * A final class with a private constructor and a clone that always throws, so getInstance is the
 * only way to obtain an object and the static fields below describe a single library state.
 */
@SuppressLint("DefaultLocale")
public final class Iddk2000Apis {
	/**
	 * Created lazily by getInstance under the class lock and never cleared, so every caller shares
	 * one set of buffers and one capture state.
	 */
	private static Iddk2000Apis iddk2000Instance = null;

	/**
	 * Static, but only assigned in the constructor, so getSdkConfig and setSdkConfig dereference
	 * it only after getInstance has run once.
	 */
	private static IddkConfig gIddkConfig = null;
	/**
	 * Created once by setContext; while it is null every public device call returns IDDK_FAILED
	 * before touching any other state.
	 */
	private static UsbController gUsbController = null;
	/**
	 * gOpenDevices and gDeviceHandles are parallel lists: entry i of one belongs to entry i of the
	 * other, so additions and removals must always be made to both at the same index.
	 */
	private ArrayList<String> gOpenDevices = null;
	private ArrayList<Integer> gDeviceHandles = null;
	/**
	 * Device count from the last scanDevices call; openDevice scans again by itself only while
	 * this is zero.
	 */
	private int gNumOfDevices = 0;

	/**
	 * Every command shares this protocol object and its command and status block buffers, so each
	 * method fills the command block just before executing and reads the status block right after,
	 * with nothing in between.
	 */
	private static FirmwareProtocol fwProtocol = null;

	/**
	 * Shared transfer buffer of DEFAULT_DATA_BUFFER_SIZE bytes, used for both sent payloads and
	 * received responses; several methods swap its data array for the caller's array and put the
	 * original back after the command.
	 */
	private UsbDataObject gIOBuffer = null;

	private IddkCaptureInfo gCaptureInfo = null;
	/**
	 * Receives ID lists read by internalGetGalleryInfo; initLibrary allocates it with 180000
	 * bytes.
	 */
	private UsbDataObject gGalleryInfo = null;
	/**
	 * Holds plain and encrypted templates read back from the device; sized to
	 * FirmwareData.IDDK_TEMPL_MAX_SIZE by initLibrary.
	 */
	private UsbDataObject gResultTemplate = null;
	/**
	 * Holds one streaming packet; initCamera sizes it to width*height*2 plus a 10-byte header so
	 * two eye images fit.
	 */
	private UsbDataObject gRawBuffer = null;
	/**
	 * Two result buffers, each sized by initCamera; internalGetResultImage only ever fills index 0
	 * and parses both eye records out of it.
	 */
	private UsbDataObject[] gResultBuffer = null;
	/**
	 * Receives encrypted result templates; only initCamera allocates its storage, so the
	 * encrypted-template path expects the camera to be initialised.
	 */
	private UsbDataObject gResultTemplateBuffer = null;

	/**
	 * Reused across captures when still set; stopCapture and operateCapture stop it and set this
	 * to null, so the next startCapture creates a fresh thread.
	 */
	private FirmwareThread gCaptureThread = null;
	/**
	 * Set by setOpeningDev from the product property flags of the device last opened; it decides
	 * whether results use one slot or two.
	 */
	private boolean mIsBinoDevice = false;
	/**
	 * Index 0 and 1 hold per-eye objects that are added to the caller's lists by reference, so the
	 * next call overwrites data a caller still holds.
	 */
	private IddkImage[] gRawImages = null;
	private IddkDataBuffer[] gEncryptedBuffers = null;
	private IddkImage[] gResultImages = null;
	private IddkIrisQuality[] gResultQualities = null;

	/**
	 * Static copy of the reset-on-open setting, written by setSdkConfig and read by setOpeningDev
	 * on each successful open.
	 */
	private static boolean g_resetOnOpenDevice = false;
	/**
	 * Effective firmware version chosen in openDevice; zero until then, and compared against
	 * 131099 and FW_VERSION_THAT_HAVE_PM to choose command and reply layouts.
	 */
	private int gFirmwareVersion = 0;
	/**
	 * Accepted values for the upper 16 bits of the firmware version when those bits are non-zero.
	 */
	private int[] gSupportedDeviceVersions = { 2, 3, 4 };
	/**
	 * Versions at or above this carry the power-management fields in the device configuration;
	 * public and not final, so callers can read or change it.
	 */
	public static int FW_VERSION_THAT_HAVE_PM = 0x40000;

	// constants
	private static final int MAX_OF_DEVICE_OPEN = 2;
	/**
	 * Upper bound for captureModeParam in startCapture; values up to 600 fit in the short the
	 * command sends.
	 */
	private static final int MAX_TIMES_FRAMES_CAPTURE = 600;
	/**
	 * Upper bound, inclusive, for the LED duration, checked only when the LED is being switched
	 * on.
	 */
	private static final int MAX_LED_DURATION = 600000;

	/**
	 * Highest extended image header version processEvbeFenHeader accepts; larger versions are
	 * rejected with IDDK_ALG_VERSION_INVALID.
	 */
	private static final int EVBEFEN_IMAGE_HEADER_VERSION = 2;
	/**
	 * Count of reserved bytes skipped at the end of an extended image header.
	 */
	private static final int EVBEFEN_IMAGE_RESERVED_SIZE = 32;
	/**
	 * Width of an ID field: validateID allows at most 31 characters so an ID plus its zero
	 * terminator fits, and compare1N reads records with 32-byte ID fields.
	 */
	public static final int IRIC_ID_SIZE = 32;
	/**
	 * Length of the capture-time field; when no time is given it is sent as nine 0xFF bytes.
	 */
	private static final int ISO_CAPTURE_TIME_LEN = 9;

	/**
	 * Thread body given to FirmwareThread.startThread together with this instance as pParam; it
	 * forwards to captureProcess and does nothing for a null or foreign parameter.
	 */
	private FirmwareProc gCaptureProc = new FirmwareProc() {
		@Override
		public void Invoke(Object pParam, HIRICAMM hDevice) {
			if (null == pParam) {
				return;
			}

			if (pParam instanceof Iddk2000Apis) {
				Iddk2000Apis itHandle = (Iddk2000Apis) pParam;
				itHandle.captureProcess(hDevice);
			}
		}
	};

	// ///////////////////////////////////////////////////////////////////////////////////////
	// Internal Methods
	protected IddkResult initLibrary() {
		// Allocates the two buffers that do not depend on image size and returns at the first
		// allocation failure; getInstance ignores the returned result.
		IddkResult iRet = new IddkResult(0);

		// allocate memory for buffers
		if (!gGalleryInfo.safeAlloc(180000)) {
			iRet.setValue(IddkResult.IDDK_MEMORY_ALLOCATION_FAILED);
			return iRet;
		}

		if (!gResultTemplate.safeAlloc(FirmwareData.IDDK_TEMPL_MAX_SIZE)) {
			iRet.setValue(IddkResult.IDDK_MEMORY_ALLOCATION_FAILED);
			return iRet;
		}
		return iRet;
	}

	private Iddk2000Apis() {
		// Defaults are USB transport, logging off, baud rate 115200, no flow control and no reset
		// on open.
		gIddkConfig = new IddkConfig(IddkCommStd.IDDK_COMM_USB, false, 115200, false, false);

		gOpenDevices = new ArrayList<String>();
		gDeviceHandles = new ArrayList<Integer>();

		gIOBuffer = new UsbDataObject();
		// The length starts equal to the capacity; commands then overwrite length with the size of
		// each payload or response.
		gIOBuffer.data = new byte[FirmwareData.DEFAULT_DATA_BUFFER_SIZE];
		gIOBuffer.length = FirmwareData.DEFAULT_DATA_BUFFER_SIZE;

		gCaptureInfo = new IddkCaptureInfo();
		gGalleryInfo = new UsbDataObject();
		gResultTemplate = new UsbDataObject();
		gRawBuffer = new UsbDataObject();
		gResultBuffer = new UsbDataObject[2];
		gRawImages = new IddkImage[2];
		gEncryptedBuffers = new IddkDataBuffer[2];
		gResultQualities = new IddkIrisQuality[2];
		gResultImages = new IddkImage[2];
		// Both per-eye slots are always created, even for monocular devices, so index 1 can be
		// used without null checks.
		for (int i = 0; i < 2; i++) {
			gResultBuffer[i] = new UsbDataObject();
			gRawImages[i] = new IddkImage();
			gEncryptedBuffers[i] = new IddkDataBuffer();
			gResultQualities[i] = new IddkIrisQuality();
			gResultImages[i] = new IddkImage();
		}
		gResultTemplateBuffer = new UsbDataObject();
	}

	/**
	 * Throwing here prevents a second copy of the singleton and its shared buffers.
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}

	/**
	 * Linear search of the handle table; returns the index shared by both parallel lists, or -1
	 * for a null handle or one not opened through openDevice.
	 */
	private int findDeviceHandle(HIRICAMM hDevice) {
		int handle = 0;
		UsbLog.writeToFile("-->findDeviceHandle", UsbLog.LEVEL_IDDK);
		if (null == hDevice) {
			return -1;
		}

		for (int i = 0; i < gDeviceHandles.size(); i++) {
			handle = gDeviceHandles.get(i);
			if (handle == hDevice.getHandle()) {
				return i;
			}
		}

		UsbLog.writeToFile("<--findDeviceHandle", UsbLog.LEVEL_IDDK);
		return -1;
	}

	/**
	 * Takes long arguments so offset+length cannot wrap around; for example a 100-byte array with
	 * offset 90 passes for length 10 (100 <= 100) and fails for length 11, and a null array always
	 * fails.
	 */
	private static boolean isRangeInside(byte[] data, long offset, long length) {
		return data != null && offset >= 0 && length >= 0
				&& offset + length <= data.length;
	}

	/**
	 * True only after initCamera has succeeded and before deinitCamera clears the flag.
	 */
	private boolean checkIfDeviceInit() {
		if (gCaptureInfo != null) {
			if (gCaptureInfo.isDeviceInit == true) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Blanks each image's size and data but leaves the list entries in place.
	 */
	private void resetImage(ArrayList<IddkImage> images) {
		for (int i = 0; i < images.size(); i++) {
			images.get(i).setImageWidth(0);
			images.get(i).setImageHeight(0);
			images.get(i).setImageData(null);
		}
	}

	/**
	 * One capture state for the whole library, not per device, written by startCapture and
	 * initCamera and read by the capture thread.
	 */
	private class IddkCaptureInfo {
		int imageWidth = 640;
		int imageHeight = 480;
		boolean enableStream = false;
		byte enableAutoLed;
		int captureMode = IddkCaptureMode.IDDK_TIMEBASED;
		int operationMode = IddkCaptureOperationMode.IDDK_AUTO_CAPTURE;
		/**
		 * Updated in place by captureProcess on each poll, so its value changes while a capture
		 * runs.
		 */
		IddkCaptureStatus captureStatus = new IddkCaptureStatus(IddkCaptureStatus.IDDK_IDLE);
		boolean isDeviceInit = false;
		boolean isCaptureStarted = false;
		IddkCaptureProc captureProc = null;
		Object pParam = null;

		/**
		 * Copied from startCapture; getStreamImage_ex uses it to pick which packet image goes into
		 * which slot.
		 */
		byte selectEyeMode = 0;

		public IddkCaptureInfo() {
		}
	}

	/**
	 * Filled in wire order by processEvbeFenHeader; a freshly built header keeps version,
	 * imageKind and imageFormat at 0 unless the extended layout sets them.
	 */
	private class EvbefenImageHeader {
		byte mark = 0;
		int version = 0;
		byte eyeSide = 0;
		short deviceID = 0;
		int nSerialNum = 0;
		byte[] pSerialNum = null;
		int imageWidth = 0;
		int imageDataLen = 0;
		int imageHeight = 0;
		int unused = 0;
		short imageKind = 0;
		short imageFormat = 0;
		byte[] pReserved = null;

		public EvbefenImageHeader() {
		}
	}

	// synchronized like the public calls, since the capture thread calls it too
	private synchronized IddkResult getStreamImage_ex(HIRICAMM hDevice,
			ArrayList<IddkImage> rawImages, IddkInteger imageCount,
			IddkCaptureStatus captureStatus) {
		// Fetches one streaming packet into gRawBuffer and splits it into per-eye raw images. The
		// packet starts with a status byte, a format byte and little-endian width and height ints,
		// 10 bytes in all, followed by one or two images of width*height bytes each.
		IddkResult iRet = new IddkResult();

		if (rawImages == null || imageCount == null) {
			iRet.setValue(IddkResult.IDDK_INVALID_PARAMETER);
			return iRet;
		}

		// Returns IDDK_SE_NO_FRAME_AVAILABLE when no capture runs; captureProcess takes this code
		// as a cue to poll the capture status instead.
		if (!gCaptureInfo.isCaptureStarted) {
			iRet.setValue(IddkResult.IDDK_SE_NO_FRAME_AVAILABLE);
			return iRet;
		}

		// get data
		iRet = fwProtocol.executeWithOutput((short) FirmwareCommand.SE_GetStreamingImage, 0, 12, gRawBuffer,
				hDevice.getHandle());
		if (iRet.getValue() != 0) {
			return iRet;
		}
		// format buffer
		int imageWidth = 0;
		int imageHeight = 0;
		// Reports the device's slot count, 2 for binocular, even when the loop below stops after
		// one image because a single eye was selected.
		imageCount.setValue(mIsBinoDevice ? 2 : 1);
		rawImages.clear();
		ByteBuffer buffer = ByteBuffer.wrap(gRawBuffer.data);
		buffer.order(ByteOrder.LITTLE_ENDIAN);

		// The status byte is consumed even when no status object is given, so the format byte and
		// sizes are read from the right offsets.
		if (captureStatus != null) {
			captureStatus.setValue(buffer.get());
		} else {
			buffer.get();
		}

		byte imageFormat = (byte) (buffer.get() & 0xFF);
		imageWidth = buffer.getInt();
		imageHeight = buffer.getInt();
		// On a binocular device with LEFT_EYE the loop jumps to slot 1 but reads the first packet
		// image, then stops; RIGHT_EYE fills slot 0 from the first image and stops. Otherwise it
		// fills both slots, e.g. 640x480 images start at offsets 10 and 307210.
		for (int i = 0; i < imageCount.getValue(); i++) {
			if (mIsBinoDevice && gCaptureInfo.selectEyeMode == IddkEyeSubType.IDDK_LEFT_EYE) {
				i = 1;
			}
			// Computed in long so the bounds check below cannot be fooled by int overflow on large
			// reported sizes.
			long rawImageLen = (long) imageWidth * imageHeight;
			long rawImageOffset = 10 + (long) (gCaptureInfo.selectEyeMode == IddkEyeSubType.IDDK_LEFT_EYE ? 0 : i)
					* rawImageLen;
			// Both the source range in the packet and the destination slot, sized by initCamera,
			// must hold the whole image; a null slot array before initCamera also fails, and the
			// list is emptied before IDDK_DEVICE_IO_DATA_INVALID is returned.
			if (imageWidth < 0 || imageHeight < 0
					|| !isRangeInside(gRawBuffer.data, rawImageOffset, rawImageLen)
					|| !isRangeInside(gRawImages[i].getImageData(), 0, rawImageLen)) {
				rawImages.clear();
				iRet.setValue(IddkResult.IDDK_DEVICE_IO_DATA_INVALID);
				return iRet;
			}
			System.arraycopy(gRawBuffer.data,
					10 + (gCaptureInfo.selectEyeMode == IddkEyeSubType.IDDK_LEFT_EYE ? 0 : i) * imageHeight
							* imageWidth, gRawImages[i].getImageData(), 0,
					imageWidth * imageHeight);
			gRawImages[i].setImageFormat(imageFormat);
			gRawImages[i].setImageWidth(imageWidth);
			gRawImages[i].setImageHeight(imageHeight);
			// The list receives the shared slot object itself, so the next frame overwrites what
			// the caller received.
			rawImages.add(gRawImages[i]);
			if (mIsBinoDevice
					&& (gCaptureInfo.selectEyeMode == IddkEyeSubType.IDDK_LEFT_EYE || gCaptureInfo.selectEyeMode == IddkEyeSubType.IDDK_RIGHT_EYE)) {
				break;
			}
		}

		if (iRet.getValue() != 0) {
			resetImage(rawImages);
		}
		return iRet;
	}

	/**
	 * Reads the one-byte capture status from the status block after a successful
	 * SE_GetCaptureStatus command; on failure the status object is left as it was.
	 */
	private synchronized IddkResult getCaptureStatus_ex(HIRICAMM hDevice,
			IddkCaptureStatus captureStatus) {

		IddkResult iRet = new IddkResult();

		if (captureStatus == null) {
			iRet.setValue(IddkResult.IDDK_INVALID_PARAMETER);
			return iRet;
		}

		iRet = fwProtocol.executeSimple((short) FirmwareCommand.SE_GetCaptureStatus, 0, 1, hDevice.getHandle());
		if (iRet.getValue() == 0) {
			captureStatus.setValue(IddkCaptureStatus.IDDK_IDLE);
			byte[] buffer = new byte[1];
			fwProtocol.getStatusBlkData(buffer, buffer.length);
			captureStatus.setValue(buffer[0]);
		}

		return iRet;
	}

	/**
	 * Creates the controller and protocol only on the first call; later calls ignore the new
	 * context and permission flag. It always returns result 0.
	 */
	private static IddkResult setContext(Context context,
			boolean requestPermissionOnDeviceOpen) {
		IddkResult iRet = new IddkResult(0);
		if (gUsbController == null) // Note: Ensure that the instance is created
									// only once
		{
			gUsbController = new UsbController(context,
					requestPermissionOnDeviceOpen);
			fwProtocol = new FirmwareProtocol(gUsbController);
		}
		return iRet;
	}

	/**
	 * Reads a 4-byte little-endian version through a USB control request; only when that value
	 * equals 196631 and the first request succeeded does it issue a second request for the real
	 * version. Otherwise realVersion is not written.
	 */
	protected IddkResult getDeviceVersion(HIRICAMM hDevice,
			IddkInteger version, IddkInteger realVersion) {
		IddkResult iRet = new IddkResult();
		int i = findDeviceHandle(hDevice);
		if (i < 0) {
			iRet.setValue(IddkResult.IDDK_INVALID_HANDLE);
			return iRet;
		}

		if (!gUsbController.checkIfDeviceOpened()) {
			iRet.setValue(IddkResult.IDDK_DEVICE_NOT_OPEN);
			return iRet;
		}

		if (version == null || realVersion == null) {
			iRet.setValue(IddkResult.IDDK_INVALID_PARAMETER);
			return iRet;
		}

		UsbDataObject data = new UsbDataObject();
		data.data = new byte[4];
		int success = 0;
		UsbLog.writeToFile("USB_GET_DEVICE_VERSION", UsbLog.LEVEL_DRIVER);
		success = gUsbController.ioctl(UsbControlMessage.USB_GET_DEVICE_VERSION, data, hDevice.getHandle());
		// The failure code is kept, but the version is still parsed from the 4-byte buffer; the
		// second query below runs only when this request succeeded.
		if (success < 0) {
			iRet.setValue(IddkResult.IDDK_DEVICE_IO_FAILED);
			UsbLog.writeToFile("USB_GET_DEVICE_VERSION failed", UsbLog.LEVEL_DRIVER);
		}
		ByteBuffer buffer = ByteBuffer.wrap(data.data);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		version.setValue(buffer.getInt());
		if (196631 == version.getValue() && iRet.getValue() == 0) { // old
																	// device
			data = new UsbDataObject();
			data.data = new byte[4];
			data.data[0] = 0;
			data.data[1] = 0;
			data.data[2] = 0;
			data.data[3] = 0;

			UsbLog.writeToFile("USB_GET_REAL_VERSION", UsbLog.LEVEL_DRIVER);
			success = gUsbController.ioctl(UsbControlMessage.USB_GET_REAL_VERSION, data, hDevice.getHandle());
			// A failed second request reports a real version of 0, which makes openDevice fall
			// back to the first version.
			if (success < 0) {
				realVersion.setValue(0);
				UsbLog.writeToFile("USB_GET_REAL_VERSION failed", UsbLog.LEVEL_DRIVER);
			} else {
				buffer = ByteBuffer.wrap(data.data);
				buffer.order(ByteOrder.LITTLE_ENDIAN);
				realVersion.setValue(buffer.getInt());
			}
		}
		return iRet;
	}
	
	/**
	 * Synchronized on the class, so concurrent first calls build only one instance; later calls
	 * return it and ignore appContext.
	 */
	public synchronized static Iddk2000Apis getInstance(Context appContext)
	{
		if (iddk2000Instance == null) {
			iddk2000Instance = new Iddk2000Apis();

			setContext(appContext, false);

			iddk2000Instance.initLibrary();
			UsbLog.writeToLogCat("initialize APIS");
			UsbLog.writeToFile("initialize APIS", UsbLog.LEVEL_IDDK);
		}
		
		return iddk2000Instance;
	}

	public static int getSdkVersion() {
		// Packs major, minor and revision into the top three bytes with a zero low byte; for
		// example 1, 2 and 3 give 0x01020300.
		return IddkVersion.IDDK_SDK_MAJOR_VER << 24 | IddkVersion.IDDK_SDK_MINOR_VER << 16
				| IddkVersion.IDDK_SDK_REVISION << 8 | 0;
	}

	/**
	 * Appends a fixed text to the caller's buffer rather than replacing its contents.
	 */
	public static IddkResult getSdkDescription(StringBuffer sdkDescription) {
		IddkResult iRet = new IddkResult(0);
		if (null == sdkDescription) {
			iRet.setValue(IddkResult.IDDK_INVALID_PARAMETER);
			return iRet;
		}

		sdkDescription.append("IriShield SDK version 3.4.0.\nCopyright(C) 2013 by Example Vendor Corp. All rights reserved.");

		return iRet;
	}

	/**
	 * Copies the current settings into the caller's object; the reset flag is read from the static
	 * g_resetOnOpenDevice, which setSdkConfig keeps equal to the stored config.
	 */
	public static IddkResult getSdkConfig(IddkConfig iddkConfig) {
		IddkResult iRet = new IddkResult(0);
		if (iddkConfig == null) {
			iRet.setValue(IddkResult.IDDK_INVALID_PARAMETER);
			return iRet;
		}
		iddkConfig.setCommStd(gIddkConfig.getCommStd());
		iddkConfig.setEnableLog(gIddkConfig.isEnableLog());
		iddkConfig.setUartBaudrate(gIddkConfig.getUartBaudrate());
		iddkConfig.setResetOnOpenDevice(g_resetOnOpenDevice);
		iddkConfig.setUartFlowControl(gIddkConfig.isUartFlowControl());
		return iRet;
	}

	/**
	 * Rejects null and unknown transports as invalid, then rejects UART as unsupported, so only
	 * USB settings are ever stored. Logging is switched on or off right away, and the reset flag
	 * takes effect at the next openDevice.
	 */
	public static IddkResult setSdkConfig(IddkConfig iddkConfig) {
		IddkResult iRet = new IddkResult(0);
		if ((iddkConfig == null)
				|| (iddkConfig.getCommStd().getValue() != IddkCommStd.IDDK_COMM_USB && iddkConfig
						.getCommStd().getValue() != IddkCommStd.IDDK_COMM_UART)) {
			iRet.setValue(IddkResult.IDDK_INVALID_PARAMETER);
			return iRet;
		}

		if (iddkConfig.getCommStd().getValue() == IddkCommStd.IDDK_COMM_UART) {
			iRet.setValue(IddkResult.IDDK_UNSUPPORTED_COMMAND);
			return iRet;
		}
		gIddkConfig.setCommStd(iddkConfig.getCommStd());
		gIddkConfig.setEnableLog(iddkConfig.isEnableLog());
		gIddkConfig.setUartBaudrate(iddkConfig.getUartBaudrate());
		gIddkConfig.setUartFlowControl(iddkConfig.isUartFlowControl());
		gIddkConfig.setResetOnOpenDevice(iddkConfig.isResetOnOpenDevice());

		// Enable or disable log capture
		if (gIddkConfig.isEnableLog()) {
			UsbLog.enableLog();
		} else {
			UsbLog.disableLog();
		}
		g_resetOnOpenDevice = iddkConfig.isResetOnOpenDevice();
		return iRet;
	}

	/**
	 * Reads the device configuration and decodes it in the same field order setDeviceConfig writes
	 * it. The base layout is 1+1+4+4+1+1+1+1+1+1+4 = 20 bytes, which is why shorter replies are
	 * rejected.
	 */
	public synchronized IddkResult getDeviceConfig(HIRICAMM hDevice,
			IddkDeviceConfig deviceConfig) {
		IddkResult iRet = new IddkResult(0);
		if (gUsbController == null) {
			iRet.setValue(IddkResult.IDDK_FAILED);
			return iRet;
		}

		int i = findDeviceHandle(hDevice);
		if (i < 0) {
			iRet.setValue(IddkResult.IDDK_INVALID_HANDLE);
			return iRet;
		}

		if (deviceConfig == null) {
			iRet.setValue(IddkResult.IDDK_INVALID_PARAMETER);
			return iRet;
		}

		if (!gUsbController.checkIfDeviceOpened()) {
			iRet.setValue(IddkResult.IDDK_DEVICE_NOT_OPEN);
			return iRet;
		}

		iRet = fwProtocol.executeWithOutput((short) FirmwareCommand.CAM_GetDeviceConfig, 0, 4, gIOBuffer,
				hDevice.getHandle());
		if (iRet.getValue() != 0) {
			return iRet;
		}
		// parse the data
		if (gIOBuffer.length < 20) {
			iRet.setValue(IddkResult.IDDK_DEVICE_IO_DATA_INVALID);
			return iRet;
		}
		ByteBuffer buffer = ByteBuffer.wrap(gIOBuffer.data);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		deviceConfig.setEncryptionMode(buffer.get());
		deviceConfig.setEnableDeduplication((buffer.get() != 0));
		deviceConfig.setDeduplicationThreshold(buffer.getFloat());
		deviceConfig.setAuthenThreshold(buffer.getFloat());
		deviceConfig.setSuperviseEnrollment((buffer.get() != 0));
		deviceConfig.setDataClosure((buffer.get() != 0));
		deviceConfig.setEnableStream((buffer.get() != 0));
		deviceConfig.setStreamScale(buffer.get());
		deviceConfig.setStreamFormat(buffer.get());
		deviceConfig.setCompressionQuality(buffer.get());
		deviceConfig.setBaudrate(buffer.getInt());
		// Firmware newer than 131099 appends flow control, a margin flag and two float ratios;
		// power-management firmware adds a flag, a sleep mode byte and a short timeout; then 12
		// reserved bytes follow.
		if (gFirmwareVersion > 131099) {
			deviceConfig.setFlowControl(buffer.get());
			deviceConfig.setCheckImageMargin((buffer.get() != 0));
			deviceConfig.setLeftRightRatio(buffer.getFloat());
			deviceConfig.setTopBottomRatio(buffer.getFloat());
			if (gFirmwareVersion >= FW_VERSION_THAT_HAVE_PM) {
				deviceConfig.setEnableDeepsleepInterrupt((buffer.get() != 0));
				deviceConfig.setSleepMode(buffer.get());
				deviceConfig.setSleepTimeout(buffer.getShort());
			}
			byte[] reservedData = new byte[12];
			for (i = 0; i < 12; i++) {
				reservedData[i] = buffer.get();
			}
			deviceConfig.setReservedData(reservedData);
		} else {
			deviceConfig.setFlowControl((byte) 0);
			deviceConfig.setCheckImageMargin(false);
			deviceConfig.setLeftRightRatio(0);
			deviceConfig.setTopBottomRatio(0);
		}

		return iRet;
	}

	/**
	 * Checks every field against its allowed range, then serializes the configuration in the
	 * getDeviceConfig layout and sends it as input data with its byte count as a 4-byte command
	 * block.
	 */
	public synchronized IddkResult setDeviceConfig(HIRICAMM hDevice,
			IddkDeviceConfig deviceConfig) {
		UsbLog.writeToFile("-->setDeviceConfig", UsbLog.LEVEL_IDDK);
		IddkResult iRet = new IddkResult(0);
		if (gUsbController == null) {
			iRet.setValue(IddkResult.IDDK_FAILED);
			return iRet;
		}

		int i = findDeviceHandle(hDevice);
		if (i < 0) {
			UsbLog.writeToFile("setDeviceConfig(). INVALID HANDLE", UsbLog.LEVEL_IDDK);
			iRet.setValue(IddkResult.IDDK_INVALID_HANDLE);
			return iRet;
		}

		if (deviceConfig == null) {
			iRet.setValue(IddkResult.IDDK_INVALID_PARAMETER);
			return iRet;
		}

		if (!gUsbController.checkIfDeviceOpened()) {
			iRet.setValue(IddkResult.IDDK_DEVICE_NOT_OPEN);
			return iRet;
		}

		// validation data input
		if (deviceConfig.getEncryptionMode() != IddkEncryptionMode.IDDK_ENCRYPTION_NONE
				&& deviceConfig.getEncryptionMode() != IddkEncryptionMode.IDDK_ENCRYPTION_FORCE) {
			iRet.setValue(IddkResult.IDDK_INVALID_PARAMETER);
			return iRet;
		}

		// Both thresholds must lie inside the inclusive FirmwareData matching range.
		if ((deviceConfig.getDeduplicationThreshold() < FirmwareData.MATCHING_MIN_THRESHOLD)
				|| (deviceConfig.getDeduplicationThreshold() > FirmwareData.MATCHING_MAX_THRESHOLD)) {
			iRet.setValue(IddkResult.IDDK_INVALID_PARAMETER);
			return iRet;
		}

		if ((deviceConfig.getAuthenThreshold() < FirmwareData.MATCHING_MIN_THRESHOLD)
				|| (deviceConfig.getAuthenThreshold() > FirmwareData.MATCHING_MAX_THRESHOLD)) {
			iRet.setValue(IddkResult.IDDK_INVALID_PARAMETER);
			return iRet;
		}

		// Only the scales 1, 2, 4, 8 and 16 pass.
		if (deviceConfig.getStreamScale() != 1
				&& deviceConfig.getStreamScale() != 2
				&& deviceConfig.getStreamScale() != 4
				&& deviceConfig.getStreamScale() != 8
				&& deviceConfig.getStreamScale() != 16) {
			iRet.setValue(IddkResult.IDDK_INVALID_PARAMETER);
			return iRet;
		}

		if (deviceConfig.getStreamFormat() != IddkImageFormat.IDDK_IFORMAT_MONO_RAW) {
			iRet.setValue(IddkResult.IDDK_INVALID_PARAMETER);
			return iRet;
		}
		// Quality must be 1 to 100 inclusive.
		if (((deviceConfig.getCompressionQuality() < 1) || deviceConfig
				.getCompressionQuality() > 100)) {
			iRet.setValue(IddkResult.IDDK_INVALID_PARAMETER);
			return iRet;
		}
		// Flow control and margins are only checked on firmware newer than 131099; the ratios are
		// only checked when the margin check is on, and each must lie in (0, 1].
		if (gFirmwareVersion > 131099)
		{
			if ((deviceConfig.getFlowControl() != IddkFlowControl.IDDK_UART_FC_HW
					&& deviceConfig.getFlowControl() != IddkFlowControl.IDDK_UART_FC_NONE)) {
				iRet.setValue(IddkResult.IDDK_INVALID_PARAMETER);
				return iRet;
			}
			if (deviceConfig.isCheckImageMargin()
					&& ((deviceConfig.getLeftRightRatio() <= 0)
							|| (deviceConfig.getLeftRightRatio() > 1.0)
							|| (deviceConfig.getTopBottomRatio() <= 0) || (deviceConfig
							.getTopBottomRatio() > 1.0))) {
				iRet.setValue(IddkResult.IDDK_INVALID_PARAMETER);
				return iRet;
			}
		}
		// On power-management firmware the sleep mode must be one of the three codes, and the
		// timeout must be 0 or at least 10.
		if (gFirmwareVersion >= FW_VERSION_THAT_HAVE_PM) {
			if (deviceConfig.getSleepMode() != IddkSleepCode.IDDK_PM_STANDBY
					&& deviceConfig.getSleepMode() != IddkSleepCode.IDDK_PM_SLEEP
					&& deviceConfig.getSleepMode() != IddkSleepCode.IDDK_PM_DEEPSLEEP) {
				iRet.setValue(IddkResult.IDDK_INVALID_PARAMETER);
				return iRet;
			}
			if (deviceConfig.getSleepTimeout() < 0
					|| (deviceConfig.getSleepTimeout() > 0 && deviceConfig
							.getSleepTimeout() < 10)) {
				iRet.setValue(IddkResult.IDDK_INVALID_PARAMETER);
				return iRet;
			}
		}
		// 46 bytes is 20 base bytes, 14 extended bytes (1+1+4+4+1+1+2) and 12 reserved bytes; on
		// firmware newer than 131099 the power-management bytes are always written, even below
		// FW_VERSION_THAT_HAVE_PM.
		ByteBuffer buffer = ByteBuffer.allocate(46);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.put(deviceConfig.getEncryptionMode());
		buffer.put((byte) (deviceConfig.isEnableDeduplication() ? 1 : 0));
		buffer.putFloat(deviceConfig.getDeduplicationThreshold());
		buffer.putFloat(deviceConfig.getAuthenThreshold());
		buffer.put((byte) (deviceConfig.isSupervisedEnrollment() ? 1 : 0));
		buffer.put((byte) (deviceConfig.isDataClosure() ? 1 : 0));
		buffer.put((byte) (deviceConfig.isEnableStream() ? 1 : 0));
		buffer.put(deviceConfig.getStreamScale());
		buffer.put(deviceConfig.getStreamFormat());
		buffer.put(deviceConfig.getCompressionQuality());
		buffer.putInt(deviceConfig.getBaudrate());
		if (gFirmwareVersion > 131099) {
			buffer.put(deviceConfig.getFlowControl());
			buffer.put((byte) (deviceConfig.isCheckImageMargin() ? 1 : 0));
			buffer.putFloat(deviceConfig.getLeftRightRatio());
			buffer.putFloat(deviceConfig.getTopBottomRatio());
			buffer.put((byte) (deviceConfig.isEnableDeepsleepInterrupt() ? 1
					: 0));
			buffer.put(deviceConfig.getSleepMode());
			buffer.putShort(deviceConfig.getSleepTimeout());
			// reserved bytes
			buffer.position(buffer.position() + 12);
		}
		// After flip, limit is the payload size: 20 for old firmware, 46 otherwise.
		buffer.flip();
		System.arraycopy(buffer.array(), 0, gIOBuffer.data, 0, buffer.limit());
		gIOBuffer.length = buffer.limit();
		// The payload has already been copied into gIOBuffer, so the first four bytes of the same
		// array are now reused for the payload length, e.g. 46 in little-endian order, and become
		// the command block.
		buffer.putInt(buffer.limit());
		buffer.flip();
		fwProtocol.setCommandBlkData(buffer.array(), 4);
		iRet = fwProtocol.executeWithInput((short) FirmwareCommand.CAM_SetDeviceConfig, 4, 0, gIOBuffer,
				hDevice.getHandle());
		if (iRet.getValue() != 0)
		{
			return iRet;
		}

		UsbLog.writeToFile("<--setDeviceConfig", UsbLog.LEVEL_IDDK);
		return iRet;
	}

	/**
	 * Enumerates attached devices into the caller's list and records the count, then closes every
	 * controller device and clears both handle lists, so any handle from an earlier openDevice
	 * stops being valid.
	 */
	public synchronized IddkResult scanDevices(
			ArrayList<String> deviceDescriptions) {
		IddkResult iRet = new IddkResult(0);
		gNumOfDevices = 0;
		if (gUsbController == null) {
			iRet.setValue(IddkResult.IDDK_FAILED);
			return iRet;
		}

		if (deviceDescriptions == null) {
			iRet.setValue(IddkResult.IDDK_INVALID_PARAMETER);
			return iRet;
		}

		if (gIddkConfig.getCommStd().getValue() == IddkCommStd.IDDK_COMM_UART) {
			iRet.setValue(IddkResult.IDDK_UNSUPPORTED_COMMAND);
			return iRet;
		}

		// A zero return with an empty list still means IDDK_DEVICE_NOT_FOUND; a non-zero return
		// clears the caller's list and reports a runtime exception.
		if (0 == gUsbController.scanDevice(deviceDescriptions)) {
			gNumOfDevices = deviceDescriptions.size();
			if (deviceDescriptions.size() == 0) {
				iRet.setValue(IddkResult.IDDK_DEVICE_NOT_FOUND);
			}
		} else {
			iRet.setValue(IddkResult.IDDK_DEV_RUNTIME_EXCEPTION);
			deviceDescriptions.clear();
		}

		gUsbController.closeDevices();
		gOpenDevices.clear();
		gDeviceHandles.clear();
		return iRet;
	}

	/**
	 * Opens a device by its scan description and fills hDevice with its handle. It then reads the
	 * firmware version, checks it against the supported list, and applies binocular detection and
	 * the optional reset; any failure after the USB open undoes the open.
	 */
	public synchronized IddkResult openDevice(String deviceDescription,
			HIRICAMM hDevice) {
		IddkResult iRet = new IddkResult(0);

		UsbLog.writeToFile("openDevice", UsbLog.LEVEL_IDDK);
		UsbLog.writeToLogCat("openDevice");

		if (gUsbController == null) {
			iRet.setValue(IddkResult.IDDK_FAILED);
			return iRet;
		}

		if (deviceDescription == null || deviceDescription.isEmpty() == true
				|| hDevice == null) {
			iRet.setValue(IddkResult.IDDK_INVALID_PARAMETER);
			return iRet;
		}

		if (gIddkConfig.getCommStd().getValue() == IddkCommStd.IDDK_COMM_USB) {
			ArrayList<String> deviceDescs = new ArrayList<String>();
			// Scans by itself only while the last scan found nothing; since scanning closes all
			// devices, this runs only when the open tables are already empty.
			if (gNumOfDevices == 0) {
				iRet = scanDevices(deviceDescs);
				if (iRet.getValue() != 0) {
					return iRet;
				}

				if (deviceDescs.size() == 0) {
					iRet.setValue(IddkResult.IDDK_DEVICE_NOT_FOUND);
					return iRet;
				}
			}

			// Opening the same description again returns IDDK_DEVICE_ALREADY_OPEN but still writes
			// the existing handle into hDevice.
			for (int i = 0; i < gOpenDevices.size(); i++) {
				if (gOpenDevices.get(i).equals(deviceDescription)) {
					iRet.setValue(IddkResult.IDDK_DEVICE_ALREADY_OPEN);
					hDevice.setHandle(gDeviceHandles.get(i));
					return iRet;
				}
			}

			// At most MAX_OF_DEVICE_OPEN, which is two, devices stay open at once.
			if (gOpenDevices.size() >= MAX_OF_DEVICE_OPEN) {
				iRet.setValue(IddkResult.IDDK_TOO_MANY_OPEN_DEVICES);
				return iRet;
			}

			int ret = 0;
			if ((ret = gUsbController.openDevice(deviceDescription)) == 0) {
				// The descriptor the controller returns becomes the handle stored in the table and
				// in hDevice; -1 means the open cannot be completed.
				int handle = gUsbController.getDeviceDescriptor(deviceDescription);
				if (-1 == handle) {
					iRet.setValue(IddkResult.IDDK_DEVICE_OPEN_FAILED);
					return iRet;
				}
				gOpenDevices.add(deviceDescription);
				gDeviceHandles.add(handle);
				hDevice.setHandle(handle);
			} else if (ret == UsbErrorCode.USB_ACCESS_ERROR) {
				iRet.setValue(IddkResult.IDDK_DEVICE_ACCESS_DENIED);
			} else if (UsbErrorCode.USB_DEV_NOT_FOUND == ret) {
				iRet.setValue(IddkResult.IDDK_DEVICE_NOT_FOUND);
			} else {
				iRet.setValue(IddkResult.IDDK_DEVICE_OPEN_FAILED);
			}
		} else {
			iRet.setValue(IddkResult.IDDK_DEVICE_OPEN_FAILED);
		}

		if (iRet.getValue() == 0) {
			IddkInteger deviceVersion = new IddkInteger();
			IddkInteger realVersion = new IddkInteger();
			gFirmwareVersion = 0;

			iRet = getDeviceVersion(hDevice, deviceVersion, realVersion);
			if (iRet.getValue() == 0) {
				// The real version, when non-zero, takes precedence and is also passed to the
				// protocol so command layouts match the firmware.
				if (realVersion.getValue() == 0)
					gFirmwareVersion = deviceVersion.getValue();
				else
					gFirmwareVersion = realVersion.getValue();
				fwProtocol.setFirmwareVersion(gFirmwareVersion);
				deviceVersion.setValue(gFirmwareVersion);

				UsbLog.writeToFile("deviceversion: " + deviceVersion.toString(), UsbLog.LEVEL_FIRMWARE);
				UsbLog.writeToFile("realVersion: " + realVersion.toString(), UsbLog.LEVEL_FIRMWARE);

				// The upper 16 bits are checked only when non-zero; for example 0x00030005 gives
				// 3, which is in the supported list, while 0x00050000 gives 5 and yields
				// IDDK_VERSION_INCOMPATIBLE.
				int tempVersion = deviceVersion.getValue();
				tempVersion &= 0xFFFF0000;
				tempVersion >>= 16;
				if ((gFirmwareVersion & 0xFFFF0000) > 0) {
					iRet.setValue(IddkResult.IDDK_VERSION_INCOMPATIBLE);
					for (int i = 0; i < gSupportedDeviceVersions.length; i++) {
						if (tempVersion == gSupportedDeviceVersions[i]) {
							iRet.setValue(IddkResult.IDDK_OK);
							break;
						}
					}
				}
			}
			if (iRet.getValue() != 0) {
				// the device is not usable: undo its opening
				gUsbController.closeDevice(hDevice.getHandle());
				gOpenDevices.remove(deviceDescription);
				gDeviceHandles.remove(Integer.valueOf(hDevice.getHandle()));
			}
		}
		// Binocular detection and the optional reset run only after every step above has
		// succeeded.
		if (iRet.getValue() == 0) {
			setOpeningDev(hDevice);
		}
		return iRet;
	}

	/**
	 * Tears down a device: it uses a short receive timeout while deinitialising the camera and
	 * switching the red LED off, ignores both results, then sets the timeout to 0, closes the USB
	 * handle and removes entry i from both parallel lists.
	 */
	public synchronized IddkResult closeDevice(HIRICAMM hDevice) {
		IddkResult iRet = new IddkResult(0);

		if (gUsbController == null) {
			iRet.setValue(IddkResult.IDDK_FAILED);
			return iRet;
		}

		int i = findDeviceHandle(hDevice);
		if (i < 0) {
			iRet.setValue(IddkResult.IDDK_INVALID_HANDLE);
			return iRet;
		}
		fwProtocol.setRxTimeout((byte) 1);
		if (gCaptureInfo.isDeviceInit) {
			deinitCamera(hDevice);
		}
		controlLed(hDevice, new IddkLedId(IddkLedId.IDDK_LED_RED), false, 1000);
		fwProtocol.setRxTimeout((byte) 0);	

		gUsbController.closeDevice(hDevice.getHandle());
		gDeviceHandles.remove(i);
		gOpenDevices.remove(i);

		return iRet;
	}

	/**
	 * Fills deviceInfo from the product ID and a variable-length firmware reply. The reply is a
	 * chain of little-endian length-prefixed blocks and fixed ints; nPos tracks the parse position
	 * and is compared with the reply length after each step.
	 */
	public synchronized IddkResult getDeviceInfo(HIRICAMM hDevice,
			IddkDeviceInfo deviceInfo) {
		UsbLog.writeToFile("-->getDeviceInfo", UsbLog.LEVEL_IDDK);

		IddkResult iRet = new IddkResult(0);
		int nPos = 0;
		if (gUsbController == null) {
			iRet.setValue(IddkResult.IDDK_FAILED);
			return iRet;
		}

		int i = findDeviceHandle(hDevice);
		if (i < 0) {
			iRet.setValue(IddkResult.IDDK_INVALID_HANDLE);
			return iRet;
		}

		if (deviceInfo == null) {
			iRet.setValue(IddkResult.IDDK_INVALID_PARAMETER);
			return iRet;
		}

		if (!gUsbController.checkIfDeviceOpened()) {
			iRet.setValue(IddkResult.IDDK_DEVICE_NOT_OPEN);
			return iRet;
		}

		// get device name and product PID
		int devicePID = gUsbController.getDeviceProductId(hDevice.getHandle());
		deviceInfo.setProductId(devicePID);
		deviceInfo.setProductName(UsbProductId.nameOfDevice(devicePID));
		deviceInfo.setPropertyFlag(UsbProductId.getPropFlag(deviceInfo
				.getProductId().getValue()));
		// Product IDs with no property flag are reported as IDDK_UNKNOWN_DEVICE before any
		// firmware command is sent.
		if (deviceInfo.getPropertyFlag() == -1) {
			iRet.setValue(IddkResult.IDDK_UNKNOWN_DEVICE);
			return iRet;
		}

		iRet = fwProtocol.executeWithOutput((short) FirmwareCommand.CAM_GetDeviceInfo, 0, 4, gIOBuffer,
				hDevice.getHandle());
		if (iRet.getValue() != 0)
		{
			return iRet;
		}
		// parse data
		ByteBuffer buffer = ByteBuffer.wrap(gIOBuffer.data);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		// The first block is skipped entirely: its length is read and the position jumps past its
		// contents.
		int nTemp = buffer.getInt();
		nPos += 4;
		if (nPos + nTemp > gIOBuffer.length) {
			iRet.setValue(IddkResult.IDDK_DEVICE_IO_DATA_INVALID);
			return iRet;
		}

		nPos += nTemp;
		buffer.position(nPos);
		byte[] serialNumber = new byte[17];
		nTemp = buffer.getInt();
		nPos += 4;
		if (nPos + nTemp > gIOBuffer.length) {
			iRet.setValue(IddkResult.IDDK_DEVICE_IO_DATA_INVALID);
			return iRet;
		}
		// At most 17 serial bytes are copied and byte 16 is forced to zero, so at most 16
		// characters are kept; trim also drops the zero padding because it removes every character
		// up to U+0020.
		int nSerial = nTemp > 17 ? 17 : nTemp;
		for (i = 0; i < nSerial; i++) {
			serialNumber[i] = buffer.get();
			nPos++;
		}
		serialNumber[16] = 0;

		try {
			deviceInfo.setSerialNumber(new String(serialNumber, "UTF-8").trim());
		} catch (UnsupportedEncodingException e) {
			deviceInfo.setSerialNumber("-");
		}

		// The copy loop already advanced nPos by nSerial, so adding nTemp and subtracting nSerial
		// lands after the whole field; for a 20-byte field, 17 bytes are copied and nPos moves 3
		// more.
		nPos += nTemp;
		nPos -= nSerial;

		buffer.position(nPos);
		nTemp = buffer.getShort();

		nPos += 2;
		if (nPos > gIOBuffer.length)
		{
			iRet.setValue(IddkResult.IDDK_DEVICE_IO_DATA_INVALID);
			return iRet;
		}

		deviceInfo.setDeviceTypeID(nTemp);

		// Two ints are read and discarded to step over fields this method does not report.
		nTemp = buffer.getInt();
		nTemp = buffer.getInt();
		nPos += 8;
		if (nPos > gIOBuffer.length) {
			iRet.setValue(IddkResult.IDDK_DEVICE_IO_DATA_INVALID);
			return iRet;
		}

		// Another length-prefixed block and a pair of ints are skipped, and this is done twice,
		// before the kernel fields.
		nTemp = buffer.getInt();
		nPos += 4;
		if (nPos + nTemp > gIOBuffer.length) {
			iRet.setValue(IddkResult.IDDK_DEVICE_IO_DATA_INVALID);
			return iRet;
		}
		nPos += nTemp;
		buffer.position(nPos);
		buffer.getInt();
		buffer.getInt();
		nPos += 8;
		nTemp = buffer.getInt();
		nPos += 4;
		if (nPos + nTemp > gIOBuffer.length) {
			iRet.setValue(IddkResult.IDDK_DEVICE_IO_DATA_INVALID);
			return iRet;
		}

		nPos += nTemp;
		buffer.position(nPos);
		buffer.getInt();
		buffer.getInt();
		nPos += 8;
		if (nPos > gIOBuffer.length) {
			iRet.setValue(IddkResult.IDDK_DEVICE_IO_DATA_INVALID);
			return iRet;
		}

		// Kernel version, revision and feature mask are the last three ints; their length is
		// checked after reading, so a short reply can still set them before the error is returned.
		nTemp = buffer.getInt();
		nPos += 4;
		deviceInfo.setKernelVersion(nTemp);
		nTemp = buffer.getInt();
		nPos += 4;

		deviceInfo.setKernelRevision(nTemp);
		nTemp = buffer.getInt();

		nPos += 4;
		deviceInfo.setDeviceFeatures(nTemp);
		if (nPos > gIOBuffer.length) {
			iRet.setValue(IddkResult.IDDK_DEVICE_IO_DATA_INVALID);
			return iRet;
		}
		UsbLog.writeToFile("<--getDeviceInfo", UsbLog.LEVEL_IDDK);
		return iRet;
	}

	/**
	 * Initialises the camera and sizes every image buffer from the width and height the firmware
	 * reports. For 640x480 the stream buffer gets 614410 bytes, each result buffer 616448, each
	 * raw slot 307200 and the template buffer 614400. The init flag is set only after every
	 * allocation succeeds.
	 */
	public synchronized IddkResult initCamera(HIRICAMM hDevice,
			IddkInteger imageWidth, IddkInteger imageHeight) {
		UsbLog.writeToFile("-->initCamera", UsbLog.LEVEL_IDDK);
		IddkResult iRet = new IddkResult(0);

		if (gUsbController == null) {
			iRet.setValue(IddkResult.IDDK_FAILED);
			return iRet;
		}

		int i = findDeviceHandle(hDevice);
		if (i < 0) {
			iRet.setValue(IddkResult.IDDK_INVALID_HANDLE);
			return iRet;
		}

		if (!gUsbController.checkIfDeviceOpened()) {
			iRet.setValue(IddkResult.IDDK_DEVICE_NOT_OPEN);
			return iRet;
		}

		// An already initialised camera is deinitialised first; only an I/O failure stops the
		// call, other deinit results are ignored.
		if (gCaptureInfo.isDeviceInit) {
			iRet = deinitCamera(hDevice);
			if (iRet.getValue() == IddkResult.IDDK_DEVICE_IO_FAILED) {
				return iRet;
			}
		}

		iRet = fwProtocol.executeSimple((short) FirmwareCommand.SE_InitCamera, 0, 8, hDevice.getHandle());
		if (iRet.getValue() != 0) {
			return iRet;
		}

		byte[] tempData = new byte[8];
		fwProtocol.getStatusBlkData(tempData, tempData.length);

		ByteBuffer buffer = ByteBuffer.wrap(tempData);
		buffer.order(ByteOrder.LITTLE_ENDIAN);

		gCaptureInfo.imageWidth = buffer.getInt();
		gCaptureInfo.imageHeight = buffer.getInt();
		// Checked in long against the largest buffer size below, so the int products that follow
		// cannot wrap.
		if (gCaptureInfo.imageWidth < 0 || gCaptureInfo.imageHeight < 0
				|| (long) gCaptureInfo.imageWidth * gCaptureInfo.imageHeight * 2
						+ 1024 * 2 > Integer.MAX_VALUE) {
			iRet.setValue(IddkResult.IDDK_DEVICE_IO_DATA_INVALID);
			return iRet;
		}
		// allocate memory for input output data

		if (null != imageWidth) {
			imageWidth.setValue(gCaptureInfo.imageWidth);
		}
		if (null != imageHeight) {
			imageHeight.setValue(gCaptureInfo.imageHeight);
		}

		if (!gRawBuffer.safeAlloc(gCaptureInfo.imageWidth
				* gCaptureInfo.imageHeight * 2 + 10)) {
			iRet.setValue(IddkResult.IDDK_MEMORY_ALLOCATION_FAILED);
			return iRet;
		}

		for (i = 0; i < 2; i++) {
			if (!gResultBuffer[i]
					.safeAlloc(gCaptureInfo.imageWidth
							* gCaptureInfo.imageHeight * 2 + 1024 * 2)) {
				iRet.setValue(IddkResult.IDDK_MEMORY_ALLOCATION_FAILED);
				return iRet;
			}
			// getStreamImage_ex checks frames against these width*height slot arrays, so frames
			// bigger than the init size are rejected.
			gRawImages[i].setImageData(new byte[gCaptureInfo.imageWidth
					* gCaptureInfo.imageHeight]);
		}

		if (!gResultTemplateBuffer.safeAlloc(gCaptureInfo.imageWidth
				* gCaptureInfo.imageHeight * 2)) {
			iRet.setValue(IddkResult.IDDK_MEMORY_ALLOCATION_FAILED);
			return iRet;
		}

		gCaptureInfo.isDeviceInit = true;
		UsbLog.writeToFile("<--initCamera", UsbLog.LEVEL_IDDK);
		return iRet;
	}

	/**
	 * Stops a running capture first, then clears the init flag before sending SE_DeinitCamera, so
	 * the library treats the camera as uninitialised even if that command fails; the stop result
	 * is overwritten.
	 */
	public synchronized IddkResult deinitCamera(HIRICAMM hDevice) {
		IddkResult iRet = new IddkResult(0);

		if (gUsbController == null) {
			iRet.setValue(IddkResult.IDDK_FAILED);
			return iRet;
		}

		int i = findDeviceHandle(hDevice);
		if (i < 0) {
			iRet.setValue(IddkResult.IDDK_INVALID_HANDLE);
			return iRet;
		}

		if (!gUsbController.checkIfDeviceOpened()) {
			iRet.setValue(IddkResult.IDDK_DEVICE_NOT_OPEN);
			return iRet;
		}

		if (!checkIfDeviceInit()) {
			iRet.setValue(IddkResult.IDDK_SE_NOT_INIT);
			return iRet;
		}

		if (gCaptureInfo.isCaptureStarted) {
			iRet = stopCapture(hDevice);
			gCaptureInfo.isCaptureStarted = false;
		}

		gCaptureInfo.isDeviceInit = false;

		iRet = fwProtocol.executeSimple((short) FirmwareCommand.SE_DeinitCamera, 0, 0, hDevice.getHandle());

		return iRet;
	}

	// ///////////////////////////////////////////////////////
	// for streaming
	private void captureProcess(HIRICAMM hDevice) {
		// Runs on the capture thread until the thread is asked to stop or the capture ends. It
		// polls frames while streaming, otherwise the status, and calls the user callback with new
		// frames, status changes or a final error. A status it sees as still in progress when it
		// exits is turned into IDDK_ABORT.
		IddkResult iRet = new IddkResult();
		ArrayList<IddkImage> rawImages = new ArrayList<IddkImage>();
		IddkInteger imageCount = new IddkInteger();
		IddkCaptureStatus oldStatus = new IddkCaptureStatus(IddkCaptureStatus.IDDK_IDLE);
		IddkCaptureStatus updateStatus = null;

		boolean running = true;
		// this runs on the capture thread itself, whatever gCaptureThread holds meanwhile
		FirmwareThread captureThread = (FirmwareThread) Thread.currentThread();
		while (true == captureThread.isThreadRunning() && (true == running)) {
			updateStatus = null;
			if (gCaptureInfo.enableStream) {
				iRet = getStreamImage_ex(hDevice, rawImages, imageCount,
						gCaptureInfo.captureStatus);
				if (iRet.getValue() == 0)
				{
					// oldStatus starts at IDLE, so a status is passed to the callback only when it
					// differs from the last one reported; otherwise the callback gets null for the
					// status.
					if (oldStatus.getValue() != gCaptureInfo.captureStatus
							.getValue()) {
						oldStatus
								.setValue(gCaptureInfo.captureStatus.getValue());

						updateStatus = new IddkCaptureStatus();
						updateStatus.setValue(gCaptureInfo.captureStatus
								.getValue());
					} else {
						updateStatus = null;
					}

					if (gCaptureInfo.captureProc != null) {
						gCaptureInfo.captureProc.invoke(rawImages, imageCount,
								updateStatus, null);
					}

				} else if (iRet.getValue() == IddkResult.IDDK_SE_NO_FRAME_AVAILABLE) {
					iRet = getCaptureStatus_ex(hDevice, gCaptureInfo.captureStatus);
				} else if (iRet.getValue() == IddkResult.IDDK_DEV_FUNCTION_DISABLED) {
					// Disable stream and enable capture status
					gCaptureInfo.enableStream = false;

					iRet = getCaptureStatus_ex(hDevice, gCaptureInfo.captureStatus);
				}
			} else {
				iRet = getCaptureStatus_ex(hDevice, gCaptureInfo.captureStatus);
			}

			if (iRet.getValue() != 0)
			{
				// Any error ends the loop and is reported once through the callback with no images
				// and a count of 0.
				running = false;
				if (gCaptureInfo.captureProc != null) {
					imageCount.setValue(0);
					gCaptureInfo.captureProc.invoke(null, imageCount,
							null, iRet);
				}

			} else {
				// After a frame was delivered, oldStatus already holds the new value, so this
				// check finds no change and the status is not reported twice.
				if (oldStatus.getValue() != gCaptureInfo.captureStatus
						.getValue()) {
					oldStatus.setValue(gCaptureInfo.captureStatus.getValue());
					updateStatus = new IddkCaptureStatus();
					updateStatus.setValue(gCaptureInfo.captureStatus
							.getValue());
				} else {
					updateStatus = null;
				}
				if (gCaptureInfo.captureProc != null && updateStatus != null) {
					imageCount.setValue(0);
					gCaptureInfo.captureProc.invoke(null, imageCount,
							updateStatus, null);
				}
			}

			// The 30 ms pause happens only while streaming; status polling goes straight back to
			// the device.
			if (gCaptureInfo.enableStream) {
				try {
					Thread.sleep(30);
				} catch (InterruptedException e) {
					e.printStackTrace();
					UsbLog.writeToFile("Sleep failed in capture proc !", UsbLog.LEVEL_IDDK);
				}
			}

			// COMPLETE and ABORT are final states, so the loop stops once either is read without
			// error.
			if (iRet.getValue() == 0
					&& (gCaptureInfo.captureStatus.getValue() == IddkCaptureStatus.IDDK_COMPLETE || gCaptureInfo.captureStatus
							.getValue() == IddkCaptureStatus.IDDK_ABORT)) {
				running = false;
			}
		}

		// Statuses numerically at or below IDDK_CAPTURING are taken as unfinished, so a stop or
		// error in that state is reported as IDDK_ABORT.
		if (gCaptureInfo.captureStatus.getValue() <= IddkCaptureStatus.IDDK_CAPTURING) {
			// reset status
			gCaptureInfo.captureStatus.setValue(IddkCaptureStatus.IDDK_ABORT);
			if (oldStatus.getValue() != gCaptureInfo.captureStatus.getValue()) {
				oldStatus.setValue(gCaptureInfo.captureStatus.getValue());
				updateStatus = new IddkCaptureStatus();
				updateStatus.setValue(gCaptureInfo.captureStatus.getValue());
			} else {
				updateStatus = null;
			}
			if (gCaptureInfo.captureProc != null && updateStatus != null) {
				imageCount.setValue(0);
				gCaptureInfo.captureProc.invoke(null, imageCount, updateStatus,
						null);
			}
		}
	}

	/**
	 * Not synchronized, and it reports the binocular flag of whichever device was opened last,
	 * because the flag is a single field.
	 */
	public IddkResult Iddk_IsBinocular(HIRICAMM hDevice, IddkInteger isBino) {
		IddkResult iRet = new IddkResult(0);

		if (gUsbController == null) {
			iRet.setValue(IddkResult.IDDK_FAILED);
			return iRet;
		}

		int i = findDeviceHandle(hDevice);
		if (i < 0) {
			iRet.setValue(IddkResult.IDDK_INVALID_HANDLE);
			return iRet;
		}

		if (!gUsbController.checkIfDeviceOpened()) {
			iRet.setValue(IddkResult.IDDK_DEVICE_NOT_OPEN);
			return iRet;
		}

		if (isBino == null) {
			iRet.setValue(IddkResult.IDDK_INVALID_PARAMETER);
			return iRet;
		}

		isBino.setValue(mIsBinoDevice ? 1 : 0);

		return iRet;
	}

	/**
	 * Marks the device binocular when bit 0x10000 of its product property flags is set. With
	 * reset-on-open enabled it also stops any capture, clears captured data with eye byte 0 and
	 * logs out, ignoring each command's result.
	 */
	private IddkResult setOpeningDev(HIRICAMM hDevice) {
		IddkResult iRet = new IddkResult();
		int pid = gUsbController.getDeviceProductId(hDevice.getHandle());
		int flag = UsbProductId.getPropFlag(pid);
		int mask = 0;
		mask |= 0x10000;
		mIsBinoDevice = (flag & mask) == mask;
		if (g_resetOnOpenDevice) {
			fwProtocol.executeSimple((short) FirmwareCommand.SE_StopCapture, 0, 0, hDevice.getHandle());

			ByteBuffer buffer = ByteBuffer.allocate(1);
			buffer.put((byte) 0);
			buffer.flip();
			fwProtocol.setCommandBlkData(buffer.array(), buffer.limit());
			fwProtocol.executeSimple((short) FirmwareCommand.SE_ClearCapture, 1, 0, hDevice.getHandle());
			fwProtocol.executeSimple((short) FirmwareCommand.MAN_Logout, 0, 0, hDevice.getHandle());
		}
		return iRet;
	}

	/**
	 * Starts a capture with the given mode and, when a callback is given, a thread that polls
	 * frames and status. Without a callback the caller must poll getStreamImage or
	 * getCaptureStatus. The camera must be initialised first.
	 */
	public synchronized IddkResult startCapture(HIRICAMM hDevice,
			IddkCaptureMode captureMode, int captureModeParam,
			IddkQualityMode qualityMode, IddkCaptureOperationMode operationMode,
			IddkEyeSubType selectEyeMode, boolean autoLeds,
			IddkCaptureProc captureProc) {
		IddkResult iRet = new IddkResult(0);

		if (gUsbController == null) {
			iRet.setValue(IddkResult.IDDK_FAILED);
			return iRet;
		}

		int i = findDeviceHandle(hDevice);
		if (i < 0) {
			iRet.setValue(IddkResult.IDDK_INVALID_HANDLE);
			return iRet;
		}

		if (!gUsbController.checkIfDeviceOpened()) {
			iRet.setValue(IddkResult.IDDK_DEVICE_NOT_OPEN);
			return iRet;
		}

		if (!checkIfDeviceInit()) {
			iRet.setValue(IddkResult.IDDK_SE_NOT_INIT);
			return iRet;
		}

		if (captureMode == null || qualityMode == null || operationMode == null) {
			iRet.setValue(IddkResult.IDDK_INVALID_PARAMETER);
			return iRet;
		}

		// interrupt any running capture first
		if (null != gCaptureThread) {
			gCaptureThread.stopThread(FirmwareThread.INFINITE);
		}
		// Any earlier capture is stopped before the parameters are checked, so even a rejected
		// call ends the capture in progress; the failure code this gives when nothing was running
		// is ignored.
		stopCapture(hDevice);

		// Operator-initiated capture needs firmware newer than 131099; monocular devices accept
		// only UNKNOWN_EYE, binocular ones also LEFT, RIGHT and BOTH; the frame or time count must
		// be 1 to 600.
		if ((operationMode.getValue() != IddkCaptureOperationMode.IDDK_AUTO_CAPTURE && operationMode.getValue() != IddkCaptureOperationMode.IDDK_OPERATOR_INITIATED_AUTO_CAPTURE)
				|| (qualityMode.getValue() != IddkQualityMode.IDDK_QUALITY_NORMAL
						&& qualityMode.getValue() != IddkQualityMode.IDDK_QUALITY_HIGH && qualityMode.getValue() != IddkQualityMode.IDDK_QUALITY_VERY_HIGH)
				|| (captureModeParam <= 0)
				|| (captureModeParam > MAX_TIMES_FRAMES_CAPTURE)
				|| (captureMode.getValue() != IddkCaptureMode.IDDK_TIMEBASED && captureMode.getValue() != IddkCaptureMode.IDDK_FRAMEBASED)
				|| (gFirmwareVersion <= 131099 && (operationMode
						.getValue() == IddkCaptureOperationMode.IDDK_OPERATOR_INITIATED_AUTO_CAPTURE))
				|| ((mIsBinoDevice && (selectEyeMode.getValue() != IddkEyeSubType.IDDK_UNKNOWN_EYE
						&& selectEyeMode.getValue() != IddkEyeSubType.IDDK_LEFT_EYE
						&& selectEyeMode.getValue() != IddkEyeSubType.IDDK_RIGHT_EYE && selectEyeMode.getValue() != IddkEyeSubType.IDDK_BOTH_EYE))
						|| (!mIsBinoDevice && selectEyeMode.getValue() != IddkEyeSubType.IDDK_UNKNOWN_EYE))) {
			iRet.setValue(IddkResult.IDDK_INVALID_PARAMETER);
			return iRet;
		}

		gCaptureInfo.captureProc = null;
		gCaptureInfo.pParam = null;
		// Seven-byte command block: mode byte, short parameter, quality byte, operation byte,
		// auto-LED byte and eye byte, little-endian.
		ByteBuffer buffer = ByteBuffer.allocate(7);
		buffer.order(ByteOrder.LITTLE_ENDIAN);

		buffer.put((byte) captureMode.getValue());
		gCaptureInfo.captureMode = captureMode.getValue();
		buffer.putShort((short) captureModeParam);

		buffer.put((byte) qualityMode.getValue());
		buffer.put((byte) operationMode.getValue());
		gCaptureInfo.operationMode = operationMode.getValue();

		buffer.put((byte) (autoLeds ? 1 : 0));
		gCaptureInfo.enableAutoLed = (byte) (autoLeds ? 1 : 0);

		buffer.put((byte) selectEyeMode.getValue());
		gCaptureInfo.selectEyeMode = (byte) selectEyeMode.getValue();

		buffer.flip();
		fwProtocol.setCommandBlkData(buffer.array(), buffer.limit());

		// Streaming is switched on again for every capture, undoing a switch-off made by
		// captureProcess during the previous one.
		gCaptureInfo.enableStream = true;
		gCaptureInfo.captureProc = captureProc;

		iRet = fwProtocol.executeSimple((short) FirmwareCommand.SE_StartCapture, 7, 0, hDevice.getHandle());
		if (iRet.getValue() != 0)
		{
			return iRet;
		}

		// Set only after the firmware accepted the start, which is what lets getStreamImage_ex
		// return frames.
		gCaptureInfo.isCaptureStarted = true;
		if (gCaptureInfo.captureProc != null) {
			if (null == gCaptureThread) {
				gCaptureThread = new FirmwareThread();
			}
			// If the thread cannot start, the capture just begun on the device is stopped and
			// IDDK_THREAD_FAILED is returned.
			if (!gCaptureThread.startThread(gCaptureProc, this, hDevice)) {
				iRet.setValue(IddkResult.IDDK_THREAD_FAILED);
				stopCapture(hDevice);
			}
		}

		return iRet;
	}

	/**
	 * Sends the operate-capture trigger, then stops and drops the capture thread whatever the
	 * command returned.
	 */
	public synchronized IddkResult operateCapture(HIRICAMM hDevice) {
		IddkResult iRet = new IddkResult(0);

		if (gUsbController == null) {
			iRet.setValue(IddkResult.IDDK_FAILED);
			return iRet;
		}

		int i = findDeviceHandle(hDevice);
		if (i < 0) {
			iRet.setValue(IddkResult.IDDK_INVALID_HANDLE);
			return iRet;
		}

		if (!gUsbController.checkIfDeviceOpened()) {
			iRet.setValue(IddkResult.IDDK_DEVICE_NOT_OPEN);
			return iRet;
		}

		if (!checkIfDeviceInit()) {
			iRet.setValue(IddkResult.IDDK_SE_NOT_INIT);
			return iRet;
		}

		iRet = fwProtocol.executeSimple((short) FirmwareCommand.SE_OperateCapture, 0, 0, hDevice.getHandle());
		if (null != gCaptureThread) {
			gCaptureThread.stopThread(FirmwareThread.INFINITE);
		}
		gCaptureThread = null;

		return iRet;
	}

	/**
	 * Clears the started flag before sending the stop, so a failing stop still leaves the
	 * library's capture state off; without a running capture it returns
	 * IDDK_SE_STARTSTOP_CAPTURE_FAILED but still stops the thread.
	 */
	public synchronized IddkResult stopCapture(HIRICAMM hDevice) {
		IddkResult iRet = new IddkResult(0);

		if (gUsbController == null) {
			iRet.setValue(IddkResult.IDDK_FAILED);
			return iRet;
		}

		int i = findDeviceHandle(hDevice);
		if (i < 0) {
			iRet.setValue(IddkResult.IDDK_INVALID_HANDLE);
			return iRet;
		}

		if (!gUsbController.checkIfDeviceOpened()) {
			iRet.setValue(IddkResult.IDDK_DEVICE_NOT_OPEN);
			return iRet;
		}

		if (!checkIfDeviceInit()) {
			iRet.setValue(IddkResult.IDDK_SE_NOT_INIT);
			return iRet;
		}

		if (gCaptureInfo.isCaptureStarted) {
			gCaptureInfo.isCaptureStarted = false;
			iRet = fwProtocol.executeSimple((short) FirmwareCommand.SE_StopCapture, 0, 0,
					hDevice.getHandle());
		} else {
			iRet.setValue(IddkResult.IDDK_SE_STARTSTOP_CAPTURE_FAILED);
		}

		if (null != gCaptureThread) {
			gCaptureThread.stopThread(FirmwareThread.INFINITE);
		}
		gCaptureThread = null;

		return iRet;
	}

	/**
	 * Sends a one-byte eye selector; monocular devices only accept UNKNOWN_EYE.
	 */
	public synchronized IddkResult clearCapture(HIRICAMM hDevice,
			IddkEyeSubType eyeSubtype) {
		IddkResult iRet = new IddkResult(0);

		if (gUsbController == null) {
			iRet.setValue(IddkResult.IDDK_FAILED);
			return iRet;
		}

		int i = findDeviceHandle(hDevice);
		if (i < 0) {
			iRet.setValue(IddkResult.IDDK_INVALID_HANDLE);
			return iRet;
		}

		if (!gUsbController.checkIfDeviceOpened()) {
			iRet.setValue(IddkResult.IDDK_DEVICE_NOT_OPEN);
			return iRet;
		}

		if (eyeSubtype == null) {
			iRet.setValue(IddkResult.IDDK_INVALID_PARAMETER);
			return iRet;
		}

		if (!mIsBinoDevice && eyeSubtype.getValue() != IddkEyeSubType.IDDK_UNKNOWN_EYE) {
			iRet.setValue(IddkResult.IDDK_INVALID_PARAMETER);
			return iRet;
		}

		ByteBuffer buffer = ByteBuffer.allocate(1);
		buffer.put((byte) eyeSubtype.getValue());
		buffer.flip();
		fwProtocol.setCommandBlkData(buffer.array(), buffer.limit());

		iRet = fwProtocol.executeSimple((short) FirmwareCommand.SE_ClearCapture, 1, 0, hDevice.getHandle());

		return iRet;
	}

	/**
	 * Public form of getCaptureStatus_ex, adding the handle and open checks.
	 */
	public synchronized IddkResult getCaptureStatus(HIRICAMM hDevice,
			IddkCaptureStatus captureStatus) {

		IddkResult iRet = new IddkResult(0);

		if (gUsbController == null) {
			iRet.setValue(IddkResult.IDDK_FAILED);
			return iRet;
		}

		int i = findDeviceHandle(hDevice);
		if (i < 0) {
			iRet.setValue(IddkResult.IDDK_INVALID_HANDLE);
			return iRet;
		}

		if (!gUsbController.checkIfDeviceOpened()) {
			iRet.setValue(IddkResult.IDDK_DEVICE_NOT_OPEN);
			return iRet;
		}

		return getCaptureStatus_ex(hDevice, captureStatus);
	}

	/**
	 * Public form of getStreamImage_ex, adding the handle and open checks; the images it adds are
	 * the shared slot objects.
	 */
	public synchronized IddkResult getStreamImage(HIRICAMM hDevice,
			ArrayList<IddkImage> rawImages, IddkInteger maxEyeSubtypes,
			IddkCaptureStatus captureStatus) {
		IddkResult iRet = new IddkResult(0);

		if (gUsbController == null) {
			iRet.setValue(IddkResult.IDDK_FAILED);
			return iRet;
		}

		int i = findDeviceHandle(hDevice);
		if (i < 0) {
			iRet.setValue(IddkResult.IDDK_INVALID_HANDLE);
			return iRet;
		}

		if (!gUsbController.checkIfDeviceOpened()) {
			iRet.setValue(IddkResult.IDDK_DEVICE_NOT_OPEN);
			return iRet;
		}

		return getStreamImage_ex(hDevice, rawImages, maxEyeSubtypes,
				captureStatus);
	}

	/**
	 * Reads one result-image record from p_ResultBuf starting at usedByteCount, then advances
	 * usedByteCount past it. With isExecute it first sends the command, so a second call with
	 * isExecute false parses the next eye's record from the same reply. Replies flagged as an
	 * unqualified frame are parsed like successful ones.
	 */
	private IddkResult internal_getResultImage(boolean isExecute, int nCmdSize,
			boolean bEncrypted, UsbDataObject p_ResultBuf,
			IddkInteger usedByteCount, IddkImage p_pOutput,
			IddkDataBuffer p_pOutputEnc, HIRICAMM hDevice) {
		IddkResult iRet = new IddkResult(0);
		int nTemp = 0;

		if (isExecute) // send command
		{
			if (bEncrypted) {
				iRet = fwProtocol.executeWithInputOutput((short) FirmwareCommand.SE_GetEncryptedResultImage, nCmdSize,
						4, gIOBuffer, p_ResultBuf, hDevice.getHandle());
			} else {
				iRet = fwProtocol.executeWithOutput((short) FirmwareCommand.SE_GetResultImage, nCmdSize, 4,
						p_ResultBuf, hDevice.getHandle());
			}

		}

		if (bEncrypted) {
			int nDataSize = 0;
			if (iRet.getValue() == 0
					|| iRet.getValue() == IddkResult.IDDK_SE_LEFT_FRAME_UNQUALIFIED
					|| iRet.getValue() == IddkResult.IDDK_SE_RIGHT_FRAME_UNQUALIFIED) {
				// The first 4-byte length field must lie inside the buffer before it is read.
				if (!isRangeInside(p_ResultBuf.data, usedByteCount.getValue(), 4)) {
					p_pOutputEnc.setData(null);
					iRet.setValue(IddkResult.IDDK_DEVICE_IO_DATA_INVALID);
					return iRet;
				}
				ByteBuffer tempBuffer = ByteBuffer.allocate(4);
				tempBuffer.order(ByteOrder.LITTLE_ENDIAN);
				tempBuffer.put(p_ResultBuf.data[usedByteCount.getValue()]);
				tempBuffer
						.put(p_ResultBuf.data[usedByteCount.getValue() + 1]);
				tempBuffer
						.put(p_ResultBuf.data[usedByteCount.getValue() + 2]);
				tempBuffer
						.put(p_ResultBuf.data[usedByteCount.getValue() + 3]);
				tempBuffer.flip();
				nTemp = tempBuffer.getInt();
				// The encrypted record is two length-prefixed parts copied as one; for example
				// with usedByteCount 0 and lengths 100 and 50, the checks need 108 and then 158
				// bytes, and the record is 158 bytes.
				if (nTemp < 0
						|| !isRangeInside(p_ResultBuf.data,
								usedByteCount.getValue(), 8L + nTemp)) {
					p_pOutputEnc.setData(null);
					iRet.setValue(IddkResult.IDDK_DEVICE_IO_DATA_INVALID);
					return iRet;
				}
				nDataSize = 4 + nTemp;

				tempBuffer = ByteBuffer.allocate(4);
				tempBuffer.order(ByteOrder.LITTLE_ENDIAN);
				tempBuffer
						.put(p_ResultBuf.data[usedByteCount.getValue()
								+ nDataSize]);
				tempBuffer.put(p_ResultBuf.data[usedByteCount.getValue()
						+ nDataSize + 1]);
				tempBuffer.put(p_ResultBuf.data[usedByteCount.getValue()
						+ nDataSize + 2]);
				tempBuffer.put(p_ResultBuf.data[usedByteCount.getValue()
						+ nDataSize + 3]);
				tempBuffer.flip();
				nTemp = tempBuffer.getInt();
				if (nTemp < 0
						|| !isRangeInside(p_ResultBuf.data,
								usedByteCount.getValue(), (long) nDataSize + 4 + nTemp)) {
					p_pOutputEnc.setData(null);
					iRet.setValue(IddkResult.IDDK_DEVICE_IO_DATA_INVALID);
					return iRet;
				}

				nDataSize = nDataSize + 4 + nTemp;

				byte[] resultData = new byte[nDataSize];
				System.arraycopy(p_ResultBuf.data, usedByteCount.getValue(),
						resultData, 0, nDataSize);
				p_pOutputEnc.setData(resultData);
			} else {
				// On a failed command the encrypted output is cleared and usedByteCount advances
				// by 0.
				p_pOutputEnc.setData(null);
			}
			usedByteCount.setValue(usedByteCount.getValue() + nDataSize);

		} else {
			if (iRet.getValue() == 0
					|| iRet.getValue() == IddkResult.IDDK_SE_LEFT_FRAME_UNQUALIFIED
					|| iRet.getValue() == IddkResult.IDDK_SE_RIGHT_FRAME_UNQUALIFIED) {
				int imageLen = 0;

				// nCmdSize is reused as the record header size: 2 bytes of kind and format plus 8
				// bytes of size fields, 10 in all.
				nCmdSize = 0;

				ByteBuffer tempBuffer = ByteBuffer.wrap(p_ResultBuf.data);
				tempBuffer.order(ByteOrder.LITTLE_ENDIAN);

				// Skips the bytes earlier records consumed so the parse starts at this record.
				for (int i = 0; i < usedByteCount.getValue(); i++) {
					tempBuffer.get();
				}

				// Get image kind
				p_pOutput.setImageKind(tempBuffer.get());

				// Get image format
				int imageFormat = tempBuffer.get();
				// Converts the signed byte to its unsigned value, 0 to 255.
				if (imageFormat < 0)
					imageFormat += 256;
				p_pOutput.setImageFormat(imageFormat);
				nCmdSize += 2;

				// Get image length
				if (p_pOutput.getImageFormat().getValue() == IddkImageFormat.IDDK_IFORMAT_MONO_RAW) {
					p_pOutput.setImageWidth(tempBuffer.getInt());
					p_pOutput.setImageHeight(tempBuffer.getInt());

					imageLen = p_pOutput.getImageWidth()
							* p_pOutput.getImageHeight();
					// Bad dimensions set the length to -1, which isRangeInside rejects, so they
					// end in IDDK_DEVICE_IO_DATA_INVALID.
					if (p_pOutput.getImageWidth() < 0
							|| p_pOutput.getImageHeight() < 0
							|| (long) p_pOutput.getImageWidth()
									* p_pOutput.getImageHeight() > Integer.MAX_VALUE) {
						imageLen = -1;
					}
					nCmdSize += 8;

				} else {
					p_pOutput.setImageWidth(0);
					p_pOutput.setImageHeight(0);
					imageLen = tempBuffer.getInt();
					tempBuffer.getInt();

					nCmdSize += 8;
				}

				// For a 640x480 raw record at offset 0 the pixels occupy bytes 10 to 307209, and
				// the next record starts at 307210.
				if (!isRangeInside(p_ResultBuf.data,
						(long) usedByteCount.getValue() + nCmdSize, imageLen)) {
					p_pOutput.setImageData(null);
					p_pOutput.setImageWidth(0);
					p_pOutput.setImageHeight(0);
					iRet.setValue(IddkResult.IDDK_DEVICE_IO_DATA_INVALID);
					return iRet;
				}
				byte[] imageData = new byte[imageLen];
				System.arraycopy(p_ResultBuf.data, usedByteCount.getValue()
						+ nCmdSize, imageData, 0, imageLen);
				p_pOutput.setImageData(imageData);

				// re-calculate used byte count
				usedByteCount.setValue(usedByteCount.getValue() + nCmdSize
						+ imageLen);
			} else {
				p_pOutput.setImageData(null);
				p_pOutput.setImageWidth(0);
				p_pOutput.setImageHeight(0);
			}
		}

		return iRet;
	}
 
	/**
	 * Validates kind, format and compression, builds the command block with FWResultImageInput,
	 * and for encrypted requests appends the volatile data length. It fetches the reply into
	 * gResultBuffer[0] and returns one or two images or encrypted buffers in the shared slots.
	 */
	protected IddkResult internalGetResultImage(HIRICAMM hDevice,
			IddkImageKind imageKind, IddkImageFormat imageFormat,
			byte compressOption, byte compressValue,
			ArrayList<IddkImage> images, boolean bEncrypted,
			IddkDataBuffer volatileInfo,
			ArrayList<IddkDataBuffer> encryptedImages, IddkInteger imageCount) {
		IddkResult iddkResult = new IddkResult( 0 );
		int length;
		IddkInteger usedByCount = new IddkInteger();
		ByteBuffer byteBuffer = null;
 
		if ((imageKind == null) || (imageFormat == null))
		{	
			iddkResult.setValue(IddkResult.IDDK_INVALID_PARAMETER); 
			return iddkResult;
		} 
 
		// Only kinds K1, K2, K3 and K7 and the four raw or JPEG 2000 formats are accepted.
		if (!(((imageKind.getValue() == IddkImageKind.IDDK_IKIND_K1)
				|| (imageKind.getValue() == IddkImageKind.IDDK_IKIND_K2)
				|| (imageKind.getValue() == IddkImageKind.IDDK_IKIND_K3) || (imageKind
					.getValue() == IddkImageKind.IDDK_IKIND_K7)) && ((imageFormat
					.getValue() == IddkImageFormat.IDDK_IFORMAT_MONO_RAW)
					|| (imageFormat.getValue() == IddkImageFormat.IDDK_IFORMAT_MONO_JPEG2000)
					|| (imageFormat.getValue() == IddkImageFormat.IDDK_IFORMAT_EVBEFEN_RAW) || (imageFormat
					.getValue() == IddkImageFormat.IDDK_IFORMAT_EVBEFEN_JPEG2000))))
		{ 
			iddkResult.setValue(IddkResult.IDDK_INVALID_PARAMETER);
			return iddkResult;
		}

		if ((bEncrypted && ((null == encryptedImages) || (imageCount == null)))
				|| (false == bEncrypted && ((null == images) || (imageCount == null))))
		{
			iddkResult.setValue(IddkResult.IDDK_INVALID_PARAMETER);
			return iddkResult;
		}

		// Firmware up to 131099 allows only the quality option; newer firmware also allows ratio
		// and size for JPEG 2000 formats, and raw formats skip the option check there.
		if (gFirmwareVersion <= 131099) {
			if (compressOption != FirmwareData.IDDK_COMPRESS_QUALITY) {
				iddkResult.setValue(IddkResult.IDDK_INVALID_PARAMETER);
				return iddkResult;
			}
		} else {
			if (((imageFormat.getValue() == IddkImageFormat.IDDK_IFORMAT_MONO_JPEG2000) || (imageFormat
					.getValue() == IddkImageFormat.IDDK_IFORMAT_EVBEFEN_JPEG2000))) {
				if ((compressOption != FirmwareData.IDDK_COMPRESS_QUALITY)
						&& (compressOption != FirmwareData.IDDK_COMPRESS_RATIO)
						&& (compressOption != FirmwareData.IDDK_COMPRESS_SIZE)) {
					iddkResult.setValue(IddkResult.IDDK_INVALID_PARAMETER);
					return iddkResult;
				}
			}
		}
		if (((imageFormat.getValue() == IddkImageFormat.IDDK_IFORMAT_MONO_JPEG2000) || (imageFormat
				.getValue() == IddkImageFormat.IDDK_IFORMAT_EVBEFEN_JPEG2000))) {
			// Quality and ratio must be 1 to 100; the size option needs a value of at least 1536.
			if (((compressOption == FirmwareData.IDDK_COMPRESS_QUALITY) || (compressOption == FirmwareData.IDDK_COMPRESS_RATIO))
					&& ((compressValue < 1) || (compressValue > 100))) {
				iddkResult.setValue(IddkResult.IDDK_INVALID_PARAMETER);
				return iddkResult;
			}

			if ((compressOption == FirmwareData.IDDK_COMPRESS_SIZE) && (compressValue < 1536.0))
			{
				iddkResult.setValue(IddkResult.IDDK_INVALID_PARAMETER);
				return iddkResult;
			}
		}

		{
			int nVolatileSize = 0;
			gIOBuffer.length = 0;
			// Volatile data, 1 to 64 bytes, goes into gIOBuffer as the command's input; when it is
			// absent the appended length is 0.
			if (bEncrypted && (volatileInfo != null))
			{
				if ((volatileInfo.getData() == null || volatileInfo.getData().length <= 0)
						|| (volatileInfo.getData().length > 64)) {
					iddkResult.setValue(IddkResult.IDDK_INVALID_PARAMETER);
					return iddkResult;
				}
				System.arraycopy(volatileInfo.getData(), 0, gIOBuffer.data, 0,
						volatileInfo.getData().length);
				nVolatileSize = gIOBuffer.length = volatileInfo.getData().length;
			}

			// Specify command parameters
			FirmwareData.FWResultImageInput inParam = new FirmwareData.FWResultImageInput();
			inParam.setImageKind(imageKind.byteValue());
			inParam.setImageFormat(imageFormat.byteValue());
			if (gFirmwareVersion <= 131099) {
				inParam.setCompressValue(compressValue);
			} else {
				inParam.setCompressOption(compressOption);
				inParam.setCompressValue(compressValue);
			}
			inParam.setWhichEye((byte) 0);
			// Specify additional command parameters
			length = inParam.toByteArray(fwProtocol.getCommandBlkData(),
					mIsBinoDevice);
			byteBuffer = ByteBuffer.wrap(fwProtocol.getCommandBlkData());
			byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
			byteBuffer.position(length);
			if (bEncrypted)
				byteBuffer.putInt(nVolatileSize);
			// Get result image
			for (int i = 0; i < 2; i++) {
				gResultImages[i].setImageData(null);
				gResultImages[i].setImageWidth(0);
				gResultImages[i].setImageHeight(0);
				gEncryptedBuffers[i].setData(null);
			}
			imageCount.setValue(mIsBinoDevice ? 2 : 1);

			if (bEncrypted) { 
				iddkResult = internal_getResultImage(true, byteBuffer.position(),
						bEncrypted, gResultBuffer[0], usedByCount, null,
						gEncryptedBuffers[0], hDevice);
			} else {  
				iddkResult = internal_getResultImage(true, byteBuffer.position(),
						bEncrypted, gResultBuffer[0], usedByCount,
						gResultImages[0], null, hDevice);
			}

			// On binocular devices, RIGHT_FRAME_UNQUALIFIED moves the single parsed record from
			// slot 0 to slot 1 and empties slot 0; LEFT_FRAME_UNQUALIFIED keeps only slot 0;
			// success parses a second record from the same reply into slot 1.
			if (iddkResult.getValue() == 0
					|| iddkResult.getValue() == IddkResult.IDDK_SE_LEFT_FRAME_UNQUALIFIED
					|| iddkResult.getValue() == IddkResult.IDDK_SE_RIGHT_FRAME_UNQUALIFIED) 
			{
				if (mIsBinoDevice
						&& iddkResult.getValue() != IddkResult.IDDK_SE_LEFT_FRAME_UNQUALIFIED) { 
					if (iddkResult.getValue() == IddkResult.IDDK_SE_RIGHT_FRAME_UNQUALIFIED)
					{
						if (bEncrypted) {
							gEncryptedBuffers[1].setData( gEncryptedBuffers[0].getData());
							gEncryptedBuffers[0].setData(null);
						} else {
							gResultImages[1].setImageData(gResultImages[0].getImageData());
							gResultImages[1].setImageFormat(gResultImages[0].getImageFormat());
							gResultImages[1].setImageKind(gResultImages[0].getImageKind());
							gResultImages[1].setImageWidth(gResultImages[0].getImageWidth());
							gResultImages[1].setImageHeight(gResultImages[0].getImageHeight());
							gResultImages[0].setImageData(null);
							gResultImages[0].setImageWidth(0);
							gResultImages[0].setImageHeight(0);
						}
					}
					else 
					{
						if (bEncrypted) {
							iddkResult = internal_getResultImage(false, byteBuffer.position(),
									bEncrypted, gResultBuffer[0], usedByCount,
									null, gEncryptedBuffers[1], hDevice); 
						} else {
							iddkResult = internal_getResultImage(false, byteBuffer.position(),
									bEncrypted, gResultBuffer[0], usedByCount,
									gResultImages[1], null, hDevice); 
						}
					}
				}
			}
			else
				return iddkResult;

			// Binocular calls always return both slots, one of which may hold no data; monocular
			// calls return slot 0.
			if (iddkResult.getValue() == 0
					|| iddkResult.getValue() == IddkResult.IDDK_SE_LEFT_FRAME_UNQUALIFIED
					|| iddkResult.getValue() == IddkResult.IDDK_SE_RIGHT_FRAME_UNQUALIFIED)
			{
				if (bEncrypted)
				{
					encryptedImages.clear(); 
					if (mIsBinoDevice)
					{
						encryptedImages.add(gEncryptedBuffers[0]); 
						encryptedImages.add(gEncryptedBuffers[1]); 
					} 
					else
					{
						encryptedImages.add(gEncryptedBuffers[0]); 
					}
				}
				else
				{ 
					images.clear();
					if (mIsBinoDevice) {
						images.add(gResultImages[0]);
						images.add(gResultImages[1]);
					} else {
						images.add(gResultImages[0]);
					}
				}
			}
		}
		return iddkResult; 
	}

	/**
	 * Plain result image with the quality compression option; the returned images are the shared
	 * slot objects.
	 */
	public synchronized IddkResult getResultImage(HIRICAMM hDevice,
			IddkImageKind imageKind, IddkImageFormat imageFormat,
			byte compressQuality, ArrayList<IddkImage> evbefenImages,
			IddkInteger maxEyeSubtypes) {
		IddkResult iRet = new IddkResult(0);

		if (gUsbController == null) {
			iRet.setValue(IddkResult.IDDK_FAILED);
			return iRet;
		}

		int i = findDeviceHandle(hDevice);
		if (i < 0) {
			iRet.setValue(IddkResult.IDDK_INVALID_HANDLE);
			return iRet;
		}

		if (!gUsbController.checkIfDeviceOpened()) {
			iRet.setValue(IddkResult.IDDK_DEVICE_NOT_OPEN);
			return iRet;
		}

		iRet = internalGetResultImage(hDevice, imageKind, imageFormat,
				FirmwareData.IDDK_COMPRESS_QUALITY, compressQuality,
				evbefenImages, false, null, null, maxEyeSubtypes);

		return iRet;
	}

	/**
	 * Reads per-eye quality scores from a 2-byte-per-eye status block after sending a zero command
	 * byte.
	 */
	public synchronized IddkResult getResultQuality(HIRICAMM hDevice,
			ArrayList<IddkIrisQuality> qualities, IddkInteger maxEyeSubtypes) {
		IddkResult iRet = new IddkResult(0);

		if (gUsbController == null) {
			iRet.setValue(IddkResult.IDDK_FAILED);
			return iRet;
		}

		int i = findDeviceHandle(hDevice);
		if (i < 0) {
			iRet.setValue(IddkResult.IDDK_INVALID_HANDLE);
			return iRet;
		}

		if (!gUsbController.checkIfDeviceOpened()) {
			iRet.setValue(IddkResult.IDDK_DEVICE_NOT_OPEN);
			return iRet;
		}

		if (qualities == null || maxEyeSubtypes == null) {
			iRet.setValue(IddkResult.IDDK_INVALID_PARAMETER);
			return iRet;
		}

		qualities.clear();
		maxEyeSubtypes.setValue(mIsBinoDevice ? 2 : 1);
		// Both slots are zeroed so an eye the reply leaves out reads as score 0 and area 0.
		gResultQualities[0].setTotalScore((byte) 0);
		gResultQualities[0].setUsableArea((byte) 0);
		gResultQualities[1].setTotalScore((byte) 0);
		gResultQualities[1].setUsableArea((byte) 0);

		fwProtocol.getCommandBlkData()[0] = 0;
		iRet = fwProtocol.executeSimple((short) FirmwareCommand.SE_GetResultQuality, 1, 2, hDevice.getHandle());
		ByteBuffer statusData = ByteBuffer.wrap(fwProtocol.getStatusBlkData());

		statusData.order(ByteOrder.LITTLE_ENDIAN);
		// Success or LEFT_FRAME_UNQUALIFIED puts the first pair in slot 0; RIGHT_FRAME_UNQUALIFIED
		// puts it in slot 1.
		if (iRet.getValue() == 0
				|| iRet.getValue() == IddkResult.IDDK_SE_LEFT_FRAME_UNQUALIFIED) {
			gResultQualities[0].setTotalScore(statusData.get());
			gResultQualities[0].setUsableArea(statusData.get());

		} else if (iRet.getValue() == IddkResult.IDDK_SE_RIGHT_FRAME_UNQUALIFIED) {
			gResultQualities[1].setTotalScore(statusData.get());
			gResultQualities[1].setUsableArea(statusData.get());
		}

		if (iRet.getValue() == 0 && mIsBinoDevice)
		{
			// On full binocular success a second pair follows for slot 1, provided the status
			// block still has at least 4 bytes left.
			if (4 > fwProtocol.getStatusBlkRemainLength()) {
				iRet.setValue(IddkResult.IDDK_DEVICE_IO_DATA_INVALID);
				return iRet;
			}
			gResultQualities[1].setTotalScore(statusData.get());
			gResultQualities[1].setUsableArea(statusData.get());
		}

		// Binocular calls return both slots on any of the three accepted codes; monocular calls
		// return slot 0 only on full success.
		if (mIsBinoDevice) {
			if (iRet.getValue() == 0
					|| iRet.getValue() == IddkResult.IDDK_SE_LEFT_FRAME_UNQUALIFIED
					|| iRet.getValue() == IddkResult.IDDK_SE_RIGHT_FRAME_UNQUALIFIED) {
				qualities.add(gResultQualities[0]);
				qualities.add(gResultQualities[1]);
			}
		} else if (iRet.getValue() == 0) {
			qualities.add(gResultQualities[0]);
		}

		return iRet;
	}

	/**
	 * Parses a header and reports its size through nIddkHeader, even on failure. A first byte of
	 * -1 (0xFF) starts the extended layout: version int, eye byte, device short, serial length and
	 * bytes, kind and format shorts, size ints and 32 reserved bytes, 56 bytes plus the serial.
	 * Otherwise the first byte is the eye side and kind, format and reserved bytes are absent, 15
	 * bytes plus the serial.
	 */
	private IddkResult processEvbeFenHeader(IddkDataBuffer evbefenImage,
			IddkInteger nIddkHeader, EvbefenImageHeader evbefenHeader) {
		IddkResult iRet = new IddkResult();
		int nHeader = 0; // Return pointer (number of bytes) to image data

		if (evbefenImage.getData() != null) {
			ByteBuffer byteBuffer = ByteBuffer.wrap(evbefenImage.getData());

			byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
			// get mark
			evbefenHeader.mark = byteBuffer.get();
			if (evbefenHeader.mark == -1) {
				// get version
				evbefenHeader.version = byteBuffer.getInt();
				evbefenHeader.eyeSide = byteBuffer.get();
			} else {
				// In the compact layout no version is read, so it stays 0 and passes the version
				// check.
				evbefenHeader.eyeSide = evbefenHeader.mark;
			}
			if (evbefenHeader.version > EVBEFEN_IMAGE_HEADER_VERSION) {
				UsbLog.writeToFile(
						"The library cannot handle this image because of version incompatibility",
						UsbLog.LEVEL_IDDK);
				nHeader += byteBuffer.position();
				nIddkHeader.setValue(nHeader);
				iRet.setValue(IddkResult.IDDK_ALG_VERSION_INVALID);
				return iRet;
			}
			// check eye side
			if (evbefenHeader.eyeSide != IddkEyeSubType.IDDK_LEFT_EYE
					&& evbefenHeader.eyeSide != IddkEyeSubType.IDDK_RIGHT_EYE
					&& evbefenHeader.eyeSide != IddkEyeSubType.IDDK_UNKNOWN_EYE) {
				nHeader += byteBuffer.position();
				nIddkHeader.setValue(nHeader);
				iRet.setValue(IddkResult.IDDK_INVALID_PARAMETER);
				return iRet;
			}
			// device ID
			evbefenHeader.deviceID = byteBuffer.getShort();
			// serialNumber
			evbefenHeader.nSerialNum = byteBuffer.getInt();
			// Serial lengths above 17 are rejected; zero or negative means no serial bytes.
			if (evbefenHeader.nSerialNum > 17) {
				nHeader += byteBuffer.position();
				nIddkHeader.setValue(nHeader);
				iRet.setValue(IddkResult.IDDK_INVALID_PARAMETER);
				return iRet;
			}
			if (evbefenHeader.nSerialNum > 0) {
				evbefenHeader.pSerialNum = new byte[evbefenHeader.nSerialNum];

				System.arraycopy(byteBuffer.array(), byteBuffer.position(),
						evbefenHeader.pSerialNum, 0, evbefenHeader.nSerialNum);
				byteBuffer.position(byteBuffer.position()
						+ evbefenHeader.nSerialNum);
			} else {
				evbefenHeader.pSerialNum = null;
			}

			if (byteBuffer.position() > evbefenImage.getData().length) {
				nHeader += byteBuffer.position();
				nIddkHeader.setValue(nHeader);
				iRet.setValue(IddkResult.IDDK_INVALID_PARAMETER);
				return iRet;
			}
			// Only the extended layout stores kind and format; in compact headers they keep the
			// value 0.
			if (evbefenHeader.mark == -1) {
				// get image kind
				evbefenHeader.imageKind = byteBuffer.getShort();
				// get image format
				evbefenHeader.imageFormat = byteBuffer.getShort();
			}

			// Raw images give width and height, so the payload is width*height bytes; other
			// formats give a byte length followed by an unused int.
			if (evbefenHeader.imageFormat == IddkImageFormat.IDDK_IFORMAT_MONO_RAW) {
				// width
				evbefenHeader.imageWidth = byteBuffer.getInt();

				// height
				evbefenHeader.imageHeight = byteBuffer.getInt();
			} else {
				evbefenHeader.imageDataLen = byteBuffer.getInt();
				evbefenHeader.unused = byteBuffer.getInt();
			}
			if (evbefenHeader.mark == -1) {
				// reserved, no use
				evbefenHeader.pReserved = new byte[EVBEFEN_IMAGE_RESERVED_SIZE];
				byteBuffer.get(evbefenHeader.pReserved);
			}

			// Check image size
			if ((evbefenHeader.imageFormat == IddkImageFormat.IDDK_IFORMAT_MONO_RAW)
					&& ((byteBuffer.position() + evbefenHeader.imageWidth
							* evbefenHeader.imageHeight) > evbefenImage
							.getData().length)
					|| (evbefenHeader.imageFormat != IddkImageFormat.IDDK_IFORMAT_MONO_RAW)
					&& ((byteBuffer.position() + evbefenHeader.imageDataLen) > evbefenImage
							.getData().length)) {
				nHeader += byteBuffer.position();
				nIddkHeader.setValue(nHeader);
				iRet.setValue(IddkResult.IDDK_INVALID_PARAMETER);
				return iRet;
			}

			nHeader += byteBuffer.position();
		} else
		{
			iRet.setValue(IddkResult.IDDK_INVALID_PARAMETER);
			return iRet;
		}
		nIddkHeader.setValue(nHeader);
		return iRet;
	}

	/**
	 * Validates the ISO request, builds the command block with FWResultIsoImageInput and fetches
	 * the record into gIOBuffer, optionally sending volatile data for the encrypted form. On
	 * success or an unqualified frame, isoBuffer gets a copy of gIOBuffer.length bytes; otherwise
	 * it is set to null.
	 */
	protected IddkResult internalGetResultIsoImage(HIRICAMM hDevice,
			IddkIsoRevision isoRevision, IddkImageFormat imageFormat,
			IddkImageKind imageKind, byte compressionOption,
			int compressionValue, IddkEyeSubType eyeSubType,
			byte[] captureTimeBuf, IddkDataBuffer isoBuffer,
			boolean isEncrypted, IddkDataBuffer volatileData) {
		IddkResult iddkResult = new IddkResult();

		if ((null == isoRevision) || (null == imageFormat)
				|| (null == imageKind) || (null == isoBuffer)
				|| (null == eyeSubType)) {
			iddkResult.setValue(IddkResult.IDDK_INVALID_PARAMETER);
			return iddkResult;
		}

		if (isoRevision.getValue() != IddkIsoRevision.IDDK_IISO_2005
				&& isoRevision.getValue() != IddkIsoRevision.IDDK_IISO_2011) {
			iddkResult.setValue(IddkResult.IDDK_INVALID_PARAMETER);
			return iddkResult;
		}

		if ((imageFormat.getValue() != IddkImageFormat.IDDK_IFORMAT_MONO_RAW)
				&& (imageFormat.getValue() != IddkImageFormat.IDDK_IFORMAT_MONO_JPEG2000)) {
			iddkResult.setValue(IddkResult.IDDK_INVALID_PARAMETER);
			return iddkResult;
		}

		// Besides K1, K2, K3 and K7, the scaled K7 kinds are accepted; revision 2005 allows only
		// K1 and K2.
		if ((imageKind.getValue() != IddkImageKind.IDDK_IKIND_K1
				&& imageKind.getValue() != IddkImageKind.IDDK_IKIND_K2
				&& imageKind.getValue() != IddkImageKind.IDDK_IKIND_K3
				&& imageKind.getValue() != IddkImageKind.IDDK_IKIND_K7
				&& imageKind.getValue() != IddkImageKind.IDDK_IKIND_K7_1_5
				&& imageKind.getValue() != IddkImageKind.IDDK_IKIND_K7_2_5
				&& imageKind.getValue() != IddkImageKind.IDDK_IKIND_K7_3_5
				&& imageKind.getValue() != IddkImageKind.IDDK_IKIND_K7_5_0
				&& imageKind.getValue() != IddkImageKind.IDDK_IKIND_K7_2_0
				&& imageKind.getValue() != IddkImageKind.IDDK_IKIND_K7_7_0 && imageKind
				.getValue() != IddkImageKind.IDDK_IKIND_K7_10_0)) {
			iddkResult.setValue(IddkResult.IDDK_INVALID_PARAMETER);
			return iddkResult;
		}

		if (isoRevision.getValue() == IddkIsoRevision.IDDK_IISO_2005
				&& (imageKind.getValue() != IddkImageKind.IDDK_IKIND_K1 && imageKind
						.getValue() != IddkImageKind.IDDK_IKIND_K2)) {
			iddkResult.setValue(IddkResult.IDDK_INVALID_PARAMETER);
			return iddkResult;
		}

		if (null == isoBuffer) {
			iddkResult.setValue(IddkResult.IDDK_INVALID_PARAMETER);
			return iddkResult;
		}

		// BOTH_EYE is accepted only on binocular devices.
		if (eyeSubType.getValue() != IddkEyeSubType.IDDK_LEFT_EYE && eyeSubType.getValue() != IddkEyeSubType.IDDK_RIGHT_EYE
				&& eyeSubType.getValue() != IddkEyeSubType.IDDK_UNKNOWN_EYE
				&& (!mIsBinoDevice || eyeSubType.getValue() != IddkEyeSubType.IDDK_BOTH_EYE)) {
			iddkResult.setValue(IddkResult.IDDK_INVALID_PARAMETER);
			return iddkResult;
		}

		if (gFirmwareVersion <= 131099) {
			if (compressionOption != FirmwareData.IDDK_COMPRESS_QUALITY) {
				iddkResult.setValue(IddkResult.IDDK_INVALID_PARAMETER);
				return iddkResult;
			}

		} else {
			if (((imageFormat.getValue() == IddkImageFormat.IDDK_IFORMAT_EVBEFEN_JPEG2000) || (imageFormat
					.getValue() == IddkImageFormat.IDDK_IFORMAT_MONO_JPEG2000))) {
				if ((compressionOption != FirmwareData.IDDK_COMPRESS_QUALITY)
						&& (compressionOption != FirmwareData.IDDK_COMPRESS_RATIO)
						&& (compressionOption != FirmwareData.IDDK_COMPRESS_SIZE)) {
					iddkResult.setValue(IddkResult.IDDK_INVALID_PARAMETER);
					return iddkResult;
				}
			}

		}

		// Compression bounds apply only to MONO_JPEG2000: quality and ratio 1 to 100, size at
		// least 1536.
		if (imageFormat.getValue() == IddkImageFormat.IDDK_IFORMAT_MONO_JPEG2000) {
			if (((compressionOption == FirmwareData.IDDK_COMPRESS_QUALITY) || (compressionOption == FirmwareData.IDDK_COMPRESS_RATIO))
					&& ((compressionValue < 1) || (compressionValue > 100))) {
				iddkResult.setValue(IddkResult.IDDK_INVALID_PARAMETER);
				return iddkResult;

			}
			if ((compressionOption == FirmwareData.IDDK_COMPRESS_SIZE)
					&& (compressionValue < 1536.0)) {
				iddkResult.setValue(IddkResult.IDDK_INVALID_PARAMETER);
				return iddkResult;

			}
		}

		FirmwareData.FWResultIsoImageInput resultIsoImage = new FirmwareData.FWResultIsoImageInput();
		resultIsoImage.setIsoRevision((byte) isoRevision.getValue());

		// Every scaled K7 kind is sent to the firmware as plain K7; the difference travels only in
		// the size-based compression value the caller chose.
		if (imageKind.getValue() == IddkImageKind.IDDK_IKIND_K7_1_5
				|| imageKind.getValue() == IddkImageKind.IDDK_IKIND_K7_2_5
				|| imageKind.getValue() == IddkImageKind.IDDK_IKIND_K7_3_5
				|| imageKind.getValue() == IddkImageKind.IDDK_IKIND_K7_5_0
				|| imageKind.getValue() == IddkImageKind.IDDK_IKIND_K7_2_0
				|| imageKind.getValue() == IddkImageKind.IDDK_IKIND_K7_7_0
				|| imageKind.getValue() == IddkImageKind.IDDK_IKIND_K7_10_0) {
			resultIsoImage.setImageKind((byte) IddkImageKind.IDDK_IKIND_K7);
		} else {
			resultIsoImage.setImageKind((byte) (imageKind.getValue() & 0xFF));
		}

		resultIsoImage.setImageFormat((byte) imageFormat.getValue());
		// Firmware up to 131099 gets only the compression value; newer firmware also gets the eye,
		// the option and a 9-byte capture time, filled with 0xFF for revision 2005 or when no time
		// is given.
		if (gFirmwareVersion <= 131099) {
			resultIsoImage.setCompressValue(compressionValue);
		} else {
			resultIsoImage.setEyeSubtypeValue((byte) eyeSubType.getValue());
			resultIsoImage.setCompressOption(compressionOption);
			resultIsoImage.setCompressValue(compressionValue);
			if (isoRevision.getValue() != IddkIsoRevision.IDDK_IISO_2005
					&& captureTimeBuf != null) {
				resultIsoImage.setCaptureDateTime(captureTimeBuf);
			} else {
				byte[] time = new byte[ISO_CAPTURE_TIME_LEN];
				for (int i = 0; i < ISO_CAPTURE_TIME_LEN; i++)
					time[i] = (byte) 0xFF;
				resultIsoImage.setCaptureDateTime(time);
			}
		}

		if (isEncrypted == true) {
			int length;

			length = resultIsoImage
					.toByteArray(fwProtocol.getCommandBlkData());

			ByteBuffer byteBuffer = ByteBuffer.wrap(fwProtocol
					.getCommandBlkData());
			byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
			byteBuffer.position(length);

			int volatileSize = 0;
			if (null != volatileData) {
				volatileSize = volatileData.getData().length;
			}
			// The volatile length is appended after the ISO parameters, 0 when there is none; with
			// volatile data, gIOBuffer serves as both input and output buffer.
			byteBuffer.putInt(volatileSize);

			if (null == volatileData) {
				iddkResult = fwProtocol.executeWithOutput((short) FirmwareCommand.SE_GetEncryptedResultIsoImage,
						byteBuffer.position(), 4,
						gIOBuffer, hDevice.getHandle());
			} else {
				System.arraycopy(volatileData.getData(), 0, gIOBuffer.data, 0,
						volatileSize);
				gIOBuffer.length = volatileSize;
				iddkResult = fwProtocol.executeWithInputOutput((short) FirmwareCommand.SE_GetEncryptedResultIsoImage,
						byteBuffer.position(), 4,
						gIOBuffer, gIOBuffer, hDevice.getHandle());
			}
		} else {
			int length;
			length =  resultIsoImage
					.toByteArray(fwProtocol.getCommandBlkData());

			iddkResult = fwProtocol.executeWithOutput((short) FirmwareCommand.SE_GetResultIsoImage, length, 4,
					gIOBuffer, hDevice.getHandle());
		}

		if (iddkResult.getValue() == 0
				|| iddkResult.getValue() == IddkResult.IDDK_SE_LEFT_FRAME_UNQUALIFIED
				|| iddkResult.getValue() == IddkResult.IDDK_SE_RIGHT_FRAME_UNQUALIFIED)
		{
			byte[] data = new byte[gIOBuffer.length];
			System.arraycopy(gIOBuffer.data, 0, data, 0, data.length);
			isoBuffer.setData(data);
		} else {
			isoBuffer.setData(null);

		}

		return iddkResult;
	}

	/**
	 * Chooses the compression for a plain ISO image: scaled K7 kinds use the size option with a
	 * fixed target, e.g. K7_2_5 uses 2560, and every other kind uses compressQuality as a quality
	 * value.
	 */
	public synchronized IddkResult getResultIsoImage(HIRICAMM hDevice,
			IddkIsoRevision isoRevision, IddkImageFormat imageFormat,
			IddkImageKind imageKind, byte compressQuality,
			IddkEyeSubType eyeSubType, IddkDataBuffer isoBuffer) {
		IddkResult iddkResult = new IddkResult(0);

		if (gUsbController == null) {
			iddkResult.setValue(IddkResult.IDDK_FAILED);
			return iddkResult;
		}

		int i = findDeviceHandle(hDevice);
		if (i < 0) {
			iddkResult.setValue(IddkResult.IDDK_INVALID_HANDLE);
			return iddkResult;
		}

		if (!gUsbController.checkIfDeviceOpened()) {
			iddkResult.setValue(IddkResult.IDDK_DEVICE_NOT_OPEN);
			return iddkResult;
		}

		if (null == imageKind || imageFormat == null)
		{
			iddkResult.setValue(IddkResult.IDDK_INVALID_PARAMETER);
			return iddkResult;
		}

		byte compressOption = FirmwareData.IDDK_COMPRESS_SIZE;
		int compressParam = compressQuality;

		// scaled image kinds are compressed to a target size
		if (imageKind.getValue() == IddkImageKind.IDDK_IKIND_K7_1_5) {
			compressParam = 1536;
		} else if (imageKind.getValue() == IddkImageKind.IDDK_IKIND_K7_2_5) {
			compressParam = 2560;
		} else if (imageKind.getValue() == IddkImageKind.IDDK_IKIND_K7_3_5) {
			compressParam = 3584;
		} else if (imageKind.getValue() == IddkImageKind.IDDK_IKIND_K7_5_0) {
			compressParam = 5120;
		} else if (imageKind.getValue() == IddkImageKind.IDDK_IKIND_K7_2_0) {
			compressParam = 2048;
		} else if (imageKind.getValue() == IddkImageKind.IDDK_IKIND_K7_7_0) {
			compressParam = 7168;
		} else if (imageKind.getValue() == IddkImageKind.IDDK_IKIND_K7_10_0) {
			compressParam = 10240;
		} else {
			compressOption = FirmwareData.IDDK_COMPRESS_QUALITY;
		}

		// Size-based compression is only allowed with MONO_JPEG2000.
		if ((compressOption == FirmwareData.IDDK_COMPRESS_SIZE)
				&& (imageFormat.getValue() != IddkImageFormat.IDDK_IFORMAT_MONO_JPEG2000)) {
			iddkResult.setValue(IddkResult.IDDK_INVALID_PARAMETER);
			return iddkResult;
		}

		iddkResult = internalGetResultIsoImage(hDevice, isoRevision,
				imageFormat, imageKind, compressOption, compressParam,
				eyeSubType, null, isoBuffer, false,
				null);

		return iddkResult;
	}

	/**
	 * Splits a stored image into header and payload locally without a device command; only the
	 * controller needs to exist. The payload after the header is copied into a new array.
	 */
	public synchronized IddkResult getImageData(IddkImage evbefenImage,
			IddkImage image) {
		IddkResult iRet = new IddkResult(0);

		if (gUsbController == null) {
			iRet.setValue(IddkResult.IDDK_FAILED);
			return iRet;
		}

		if (evbefenImage == null || evbefenImage.getImageData() == null
				|| image == null) {
			iRet.setValue(IddkResult.IDDK_INVALID_PARAMETER);
			return iRet;
		}

		EvbefenImageHeader evbefenHeader = new EvbefenImageHeader();
		IddkDataBuffer evbefenImageDB = new IddkDataBuffer();
		evbefenImageDB.setData(evbefenImage.getImageData());
		IddkInteger headerSize = new IddkInteger();

		iRet = processEvbeFenHeader(evbefenImageDB, headerSize, evbefenHeader);
		if (iRet.getValue() != 0)
		{
			return iRet;
		}
		image.setImageKind(evbefenHeader.imageKind);
		image.setImageFormat(evbefenHeader.imageFormat);
		int dataLen = 0;

		if (evbefenHeader.imageFormat == IddkImageFormat.IDDK_IFORMAT_MONO_RAW) {
			image.setImageWidth(evbefenHeader.imageWidth);
			image.setImageHeight(evbefenHeader.imageHeight);
			dataLen = evbefenHeader.imageWidth * evbefenHeader.imageHeight;
		} else {
			image.setImageWidth(0);
			image.setImageHeight(0);
			dataLen = evbefenHeader.imageDataLen;
		}

		// A negative length from the header, e.g. from a product of huge dimensions, is reported
		// as IDDK_IMAGE_CORRUPTED.
		if (dataLen < 0) {
			iRet.setValue(IddkResult.IDDK_IMAGE_CORRUPTED);
			return iRet;
		}

		byte[] temp = new byte[dataLen];
		System.arraycopy(evbefenImageDB.getData(),
				headerSize.getValue(),
				temp, 0, dataLen);

		image.setImageData(temp);

		return iRet;
	}

	/**
	 * Fetches the plain result template into gResultTemplate and hands the caller a copy of
	 * exactly the reply length, or null on failure.
	 */
	public synchronized IddkResult getResultTemplate(HIRICAMM hDevice,
			IddkDataBuffer template) {
		IddkResult iRet = new IddkResult(0);

		if (gUsbController == null) {
			iRet.setValue(IddkResult.IDDK_FAILED);
			return iRet;
		}

		int i = findDeviceHandle(hDevice);
		if (i < 0) {
			iRet.setValue(IddkResult.IDDK_INVALID_HANDLE);
			return iRet;
		}

		if (!gUsbController.checkIfDeviceOpened()) {
			iRet.setValue(IddkResult.IDDK_DEVICE_NOT_OPEN);
			return iRet;
		}

		if (null == template) {
			iRet.setValue(IddkResult.IDDK_INVALID_PARAMETER);
			return iRet;
		}

		iRet = fwProtocol.executeWithOutput((short) FirmwareCommand.IDK_GetResultTemplate, 0, 4,
				gResultTemplate, hDevice.getHandle());
		if (iRet.getValue() == 0
				|| iRet.getValue() == IddkResult.IDDK_SE_LEFT_FRAME_UNQUALIFIED
				|| iRet.getValue() == IddkResult.IDDK_SE_RIGHT_FRAME_UNQUALIFIED)
		{
			byte[] tplData = new byte[gResultTemplate.length];
			System.arraycopy(gResultTemplate.data, 0, tplData, 0,
					gResultTemplate.length);
			template.setData(tplData);
		} else {
			template.setData(null);
		}

		return iRet;
	}

	/**
	 * Sends a template as input data and reads its description from a 12-byte status block:
	 * version int, creator int, then left, right, unknown and total iris counts as bytes.
	 */
	public synchronized IddkResult getTemplateInfo(HIRICAMM hDevice,
			IddkDataBuffer template, IddkTemplateInfo templateInfo) {
		IddkResult iRet = new IddkResult(0);

		if (gUsbController == null) {
			iRet.setValue(IddkResult.IDDK_FAILED);
			return iRet;
		}

		int i = findDeviceHandle(hDevice);
		if (i < 0) {
			iRet.setValue(IddkResult.IDDK_INVALID_HANDLE);
			return iRet;
		}

		if (!gUsbController.checkIfDeviceOpened()) {
			iRet.setValue(IddkResult.IDDK_DEVICE_NOT_OPEN);
			return iRet;
		}

		if (template == null || template.getData() == null
				|| null == templateInfo) {
			iRet.setValue(IddkResult.IDDK_INVALID_PARAMETER);
			return iRet;
		}

		// The template must be strictly smaller than gIOBuffer, since it is copied into it.
		if (template.getData().length >= FirmwareData.DEFAULT_DATA_BUFFER_SIZE) {
			iRet.setValue(IddkResult.IDDK_INVALID_PARAMETER);
			return iRet;
		}

		gIOBuffer.length = template.getData().length;
		System.arraycopy(template.getData(), 0, gIOBuffer.data, 0,
				gIOBuffer.length);
		// 1. send command block + data
		ByteBuffer buffer = ByteBuffer.wrap(fwProtocol.getCommandBlkData());
		buffer.order(ByteOrder.LITTLE_ENDIAN);

		buffer.putInt(template.getData().length);
		iRet = fwProtocol.executeWithInput((short) FirmwareCommand.IDK_GetTemplateInfo, 4, 12, gIOBuffer,
				hDevice.getHandle());
		if (iRet.getValue() != 0)
		{
			return iRet;
		}
		if (iRet.getValue() == 0)
		{
			buffer = ByteBuffer.wrap(fwProtocol.getStatusBlkData());
			buffer.order(ByteOrder.LITTLE_ENDIAN);

			templateInfo.setTemplateVersion(buffer.getInt());
			templateInfo.setCreatorVersion(buffer.getInt());
			templateInfo.setLeftIrisCount(buffer.get());
			templateInfo.setRightIrisCount(buffer.get());
			templateInfo.setUnknownIrisCount(buffer.get());
			templateInfo.setTotalIrisCount(buffer.get());
		}
		return iRet;

	}

	/**
	 * Shared body for the gallery and admin-gallery queries. The 16-byte status holds the ID
	 * count, used slots, maximum slots and ID-list byte size; when IDs exist the list is read with
	 * a separate controller read and split at zero bytes. A commandTimeout of 0 or less keeps the
	 * current receive timeout.
	 */
	@SuppressLint("DefaultLocale")
	protected IddkResult internalGetGalleryInfo(HIRICAMM hDevice,
			short fwCommand, short commandTimeout, ArrayList<String> enrollIds,
			IddkInteger idsCount, IddkInteger numOfUsedSlots,
			IddkInteger numOfMaxSlots) {
		IddkResult iddkResult = new IddkResult(0);
		byte[] isIdList = new byte[1];
		if (0 < commandTimeout) {
			fwProtocol.setRxTimeout((byte) commandTimeout);
		}
		if (gFirmwareVersion > 131099) {
			// Newer firmware is told by one byte whether to send the ID list; older firmware takes
			// no command data.
			isIdList[0] = (byte) ((enrollIds == null) ? 0 : 1);
			fwProtocol.setCommandBlkData(isIdList, 1);

			iddkResult = fwProtocol.executeSimple(fwCommand, 1, 16,
					hDevice.getHandle());
		} else {
			iddkResult = fwProtocol.executeSimple(fwCommand, 0, 16,
					hDevice.getHandle());
		}

		if (0 < commandTimeout) {
			fwProtocol.setRxTimeout((byte) FirmwareData.DEFAULT_IO_TIMEOUT);
		}

		// An empty gallery still carries valid counts, so it is decoded like success.
		if (iddkResult.getValue() == 0
				|| iddkResult.getValue() == IddkResult.IDDK_GAL_EMPTY)
		{
			if (null != enrollIds) {
				enrollIds.clear();
			}

			ByteBuffer byteBuffer = ByteBuffer.wrap(fwProtocol
					.getStatusBlkData());
			byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

			int nNumOfIDs = byteBuffer.getInt();
			if (null != idsCount) {
				idsCount.setValue(nNumOfIDs); // get number of enroll ids
			}

			int iUsedSlots = byteBuffer.getInt();
			if (null != numOfUsedSlots) {
				numOfUsedSlots.setValue(iUsedSlots);
			}

			int iMaxSlots = byteBuffer.getInt();
			if (null != numOfMaxSlots) {
				numOfMaxSlots.setValue(iMaxSlots);
			}

			int nIDListSize = byteBuffer.getInt();
			if (UsbLog.enableLog) {
				UsbLog.writeToFile(
						String.format(
								"internalGetGalleryInfo(cmd = %d). executeSimple() success: numOfIds=%d, usedSlots=%d, maxSlots=%d, nIDsListSize=%d",
								fwCommand, nNumOfIDs, iUsedSlots, iMaxSlots,
								nIDListSize), UsbLog.LEVEL_IDDK);
			}

			// On old firmware the list is read whenever IDs exist, even without a caller list, and
			// then discarded.
			if (nNumOfIDs != 0
					&& ((gFirmwareVersion <= 131099) || (enrollIds != null))) {
				// Get ID list from firmware
				gGalleryInfo.length = nIDListSize;
				int byteRead = 0;
				if ((byteRead = gUsbController.read(gGalleryInfo,
						hDevice.getHandle())) < 0) {
					iddkResult.setValue(IddkResult.IDDK_DEVICE_IO_FAILED);
					return iddkResult;
				}
				// A short read is an error; the list must arrive in full.
				if (byteRead != nIDListSize) {
					iddkResult.setValue(IddkResult.IDDK_DEVICE_IO_DATA_INVALID);
					return iddkResult;
				}
				// get gallery data information
				if (null != enrollIds) {
					enrollIds.clear();
					String idList = new String(gGalleryInfo.data, 0,
							gGalleryInfo.length);
					// Zero bytes separate IDs, e.g. "A1\0B2\0" gives A1 and B2, and String.split
					// drops the trailing empty entry.
					String[] ids = idList.split("\0");
					for (int idx = 0; idx < ids.length; idx++) {
						enrollIds.add(ids[idx]);
					}

				}
			}
		} else if (UsbLog.enableLog) {
			UsbLog.writeToFile(
					String.format(
							"internalGetGalleryInfo: executeSimple(cmd = %d) return %s",
							fwCommand, iddkResult.toString()), UsbLog.LEVEL_IDDK);
		}

		return iddkResult;
	}

	/**
	 * Loads the gallery with a receive timeout of 59 during the command, then restores the
	 * default.
	 */
	public synchronized IddkResult loadGallery(HIRICAMM hDevice,
			ArrayList<String> enrollIds, IddkInteger idsCount,
			IddkInteger numOfUsedSlots, IddkInteger numOfMaxSlots) {
		IddkResult iRet = new IddkResult(0);

		if (gUsbController == null) {
			iRet.setValue(IddkResult.IDDK_FAILED);
			return iRet;
		}

		int i = findDeviceHandle(hDevice);
		if (i < 0) {
			iRet.setValue(IddkResult.IDDK_INVALID_HANDLE);
			return iRet;
		}

		if (!gUsbController.checkIfDeviceOpened()) {
			iRet.setValue(IddkResult.IDDK_DEVICE_NOT_OPEN);
			return iRet;
		}

		iRet = internalGetGalleryInfo(hDevice, (short) FirmwareCommand.GAL_LoadGallery, (short) 59,
				enrollIds, idsCount, numOfUsedSlots, numOfMaxSlots);

		return iRet;
	}

	/**
	 * Needs at least one non-null output, then queries with the current receive timeout.
	 */
	public synchronized IddkResult getGalleryInfo(HIRICAMM hDevice,
			ArrayList<String> enrollIds, IddkInteger idsCount,
			IddkInteger numOfUsedSlots, IddkInteger numOfMaxSlots) {
		IddkResult iRet = new IddkResult(0);

		if (gUsbController == null) {
			iRet.setValue(IddkResult.IDDK_FAILED);
			return iRet;
		}

		int i = findDeviceHandle(hDevice);
		if (i < 0) {
			iRet.setValue(IddkResult.IDDK_INVALID_HANDLE);
			return iRet;
		}

		if (!gUsbController.checkIfDeviceOpened()) {
			iRet.setValue(IddkResult.IDDK_DEVICE_NOT_OPEN);
			return iRet;
		}

		if ((null != enrollIds) || (null != idsCount)
				|| (null != numOfUsedSlots) || (null != numOfMaxSlots)) {
			iRet = internalGetGalleryInfo(hDevice, (short) FirmwareCommand.GAL_GetGalleryInfo, (short) -1,
					enrollIds, idsCount, numOfUsedSlots, numOfMaxSlots);
		} else {
			iRet.setValue(IddkResult.IDDK_INVALID_PARAMETER);
			return iRet;
		}

		return iRet;
	}

	/**
	 * Accepts IDs of 1 to 31 characters made only of ASCII letters and digits, so every ID is one
	 * byte per character and fits IRIC_ID_SIZE with its terminator.
	 */
	protected int validateID(String enrollID) {
		if (null == enrollID || (enrollID.isEmpty() == true)
				|| enrollID.length() > IRIC_ID_SIZE - 1) {
			UsbLog.writeToFile(
					String.format("Exceed maximum of %d of length of ID: '%s'",
							IRIC_ID_SIZE, enrollID), UsbLog.LEVEL_IDDK);
			return IddkResult.IDDK_INVALID_PARAMETER;
		}

		Pattern pattern = Pattern.compile("^[A-Za-z0-9]*$");
		if (!pattern.matcher(enrollID).matches()) {
			UsbLog.writeToFile(
					String.format(
							"ID must only contain alphanumeric characters: '%s'",
							enrollID), UsbLog.LEVEL_IDDK);
			return IddkResult.IDDK_INVALID_PARAMETER;
		}

		return IddkResult.IDDK_OK;
	}

	/**
	 * Enrolls a caller-supplied template under an ID. The caller's array temporarily replaces
	 * gIOBuffer's so it is sent without copying, and the original array is put back whatever the
	 * result.
	 */
	public synchronized IddkResult enrollTemplate(HIRICAMM hDevice,
			String enrollId, IddkDataBuffer template) {
		IddkResult iddkResult = new IddkResult(0);

		if (gUsbController == null) {
			iddkResult.setValue(IddkResult.IDDK_FAILED);
			return iddkResult;
		}

		int i = findDeviceHandle(hDevice);
		if (i < 0) {
			iddkResult.setValue(IddkResult.IDDK_INVALID_HANDLE);
			return iddkResult;
		}

		if (!gUsbController.checkIfDeviceOpened()) {
			iddkResult.setValue(IddkResult.IDDK_DEVICE_NOT_OPEN);
			return iddkResult;
		}

		if (template == null || template.getData() == null) {
			iddkResult.setValue(IddkResult.IDDK_INVALID_PARAMETER);
			return iddkResult;
		}

		int iResult = validateID(enrollId);
		iddkResult.setValue(iResult);
		if (0 != iResult) {
			UsbLog.writeToFile(
					String.format("enrollTemplate(). Validate ID failed: '%s'",
							enrollId), UsbLog.LEVEL_IDDK);
			return iddkResult;
		}

		// 1. form command block
		byte[] temp = gIOBuffer.data;
		gIOBuffer.data = template.getData();
		gIOBuffer.length = template.getData().length;

		ByteBuffer byteBuffer = ByteBuffer.wrap(fwProtocol
				.getCommandBlkData());
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		// Command block: template byte count as a little-endian int, then the ID bytes and a zero
		// terminator.
		byteBuffer.putInt(gIOBuffer.length);
		byteBuffer.put(enrollId.getBytes());
		byteBuffer.put((byte) 0);
		fwProtocol.setCommandBlkData(byteBuffer.array(), byteBuffer.position());

		// 2. Send command
		iddkResult = fwProtocol.executeWithInput((short) FirmwareCommand.GAL_EnrollTemplate,
				byteBuffer.position(), 4, gIOBuffer, hDevice.getHandle());
		if (iddkResult.getValue() != 0) {
			UsbLog.writeToFile("executeWithInput failed: "
					+ iddkResult.toString(), UsbLog.LEVEL_IDDK);
		}
		gIOBuffer.data = temp;

		return iddkResult;
	}

	/**
	 * Enrolls the current capture under an ID sent as bytes plus a zero terminator.
	 */
	public synchronized IddkResult enrollCapture(HIRICAMM hDevice,
			String enrollId) {
		IddkResult iddkResult = new IddkResult(0);

		if (gUsbController == null) {
			iddkResult.setValue(IddkResult.IDDK_FAILED);
			return iddkResult;
		}

		int i = findDeviceHandle(hDevice);
		if (i < 0) {
			iddkResult.setValue(IddkResult.IDDK_INVALID_HANDLE);
			return iddkResult;
		}

		if (!gUsbController.checkIfDeviceOpened()) {
			iddkResult.setValue(IddkResult.IDDK_DEVICE_NOT_OPEN);
			return iddkResult;
		}

		iddkResult.setValue(validateID(enrollId));
		if (iddkResult.getValue() != 0) {
			UsbLog.writeToFile(
					String.format("enrollCapture. Validate Id failed: '%s'",
							enrollId), UsbLog.LEVEL_IDDK);
			return iddkResult;
		}

		// 1. form command block
		ByteBuffer byteBuffer = ByteBuffer.wrap(fwProtocol
				.getCommandBlkData());
		byteBuffer.put(enrollId.getBytes());
		byteBuffer.put((byte) 0);

		// 2. Send command
		iddkResult = fwProtocol.executeSimple((short) FirmwareCommand.GAL_EnrollCapture,
				byteBuffer.position(), 0, hDevice.getHandle());

		return iddkResult;
	}

	/**
	 * A null ID unenrolls everyone; otherwise the ID is validated and sent with a zero terminator.
	 */
	public synchronized IddkResult unenrollTemplate(HIRICAMM hDevice,
			String enrollId) {
		IddkResult iddkResult = new IddkResult(0);

		if (gUsbController == null) {
			iddkResult.setValue(IddkResult.IDDK_FAILED);
			return iddkResult;
		}

		int i = findDeviceHandle(hDevice);
		if (i < 0) {
			iddkResult.setValue(IddkResult.IDDK_INVALID_HANDLE);
			return iddkResult;
		}

		if (!gUsbController.checkIfDeviceOpened()) {
			iddkResult.setValue(IddkResult.IDDK_DEVICE_NOT_OPEN);
			return iddkResult;
		}

		if (null == enrollId) {
			iddkResult = fwProtocol.executeSimple((short) FirmwareCommand.GAL_UnenrollAll, 0, 0,
					hDevice.getHandle());
		} else {
			iddkResult.setValue(validateID(enrollId));
			if (iddkResult.getValue() != 0) {
				return iddkResult;
			}

			// 1. form command block
			ByteBuffer byteBuffer = ByteBuffer.wrap(fwProtocol
					.getCommandBlkData());

			byteBuffer.put(enrollId.getBytes());
			byteBuffer.put((byte) 0);

			// 2. Send command
			iddkResult = fwProtocol.executeSimple((short) FirmwareCommand.GAL_Unenroll,
					byteBuffer.position(), 0, hDevice.getHandle());
		}

		return iddkResult;
	}

	/**
	 * Looks up an enrollee by ID and decodes the same 12-byte description layout as
	 * getTemplateInfo.
	 */
	public synchronized IddkResult getEnrolleeInfo(HIRICAMM hDevice,
			String enrollId, IddkTemplateInfo templateInfo) {
		IddkResult iddkResult = new IddkResult(0);

		if (gUsbController == null) {
			iddkResult.setValue(IddkResult.IDDK_FAILED);
			return iddkResult;
		}

		int i = findDeviceHandle(hDevice);
		if (i < 0) {
			iddkResult.setValue(IddkResult.IDDK_INVALID_HANDLE);
			return iddkResult;
		}

		if (!gUsbController.checkIfDeviceOpened()) {
			iddkResult.setValue(IddkResult.IDDK_DEVICE_NOT_OPEN);
			return iddkResult;
		}

		if (null == templateInfo) {
			iddkResult.setValue(IddkResult.IDDK_INVALID_PARAMETER);
			return iddkResult;
		}

		iddkResult.setValue(validateID(enrollId));
		if (iddkResult.getValue() != 0) {
			return iddkResult;
		}
		// 1. form command block
		ByteBuffer byteBuffer = ByteBuffer.wrap(fwProtocol
				.getCommandBlkData());
		byteBuffer.put(enrollId.getBytes());
		byteBuffer.put((byte) 0);

		// 2. Send command

		iddkResult = fwProtocol.executeSimple((short) FirmwareCommand.GAL_GetEnrolleeInfo,
				byteBuffer.position(), 12, hDevice.getHandle());
		if (iddkResult.getValue() != 0) {
			return iddkResult;
		}

		byteBuffer = ByteBuffer.wrap(fwProtocol.getStatusBlkData());
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

		templateInfo.setTemplateVersion(byteBuffer.getInt());// get version
		templateInfo.setCreatorVersion(byteBuffer.getInt());// get creator

		templateInfo.setLeftIrisCount(byteBuffer.get());// get total left iris

		templateInfo.setRightIrisCount(byteBuffer.get());// get total right iris

		templateInfo.setUnknownIrisCount(byteBuffer.get());// get total unknown
															// iris
		templateInfo.setTotalIrisCount(byteBuffer.get()); // get total iris

		return iddkResult;

	}

	/**
	 * Fetches an enrollee's template into gResultTemplate and returns a copy, or null on failure.
	 */
	public synchronized IddkResult getEnrolleeTemplate(HIRICAMM hDevice,
			String enrollId, IddkDataBuffer template) {
		IddkResult iddkResult = new IddkResult(0);

		if (gUsbController == null) {
			iddkResult.setValue(IddkResult.IDDK_FAILED);
			return iddkResult;
		}

		int i = findDeviceHandle(hDevice);
		if (i < 0) {
			iddkResult.setValue(IddkResult.IDDK_INVALID_HANDLE);
			return iddkResult;
		}

		if (!gUsbController.checkIfDeviceOpened()) {
			iddkResult.setValue(IddkResult.IDDK_DEVICE_NOT_OPEN);
			return iddkResult;
		}

		if (null == template) {
			iddkResult.setValue(IddkResult.IDDK_INVALID_PARAMETER);
			return iddkResult;
		}

		iddkResult.setValue(validateID(enrollId));
		if (iddkResult.getValue() != 0) {
			return iddkResult;
		}
		// 1. form command block
		ByteBuffer byteBuffer = ByteBuffer.wrap(fwProtocol
				.getCommandBlkData());
		byteBuffer.put(enrollId.getBytes());
		byteBuffer.put((byte) 0);

		// 2. Send command

		iddkResult = fwProtocol.executeWithOutput((short) FirmwareCommand.GAL_GetEnrolleeTemplate,
				byteBuffer.position(), 4, gResultTemplate, hDevice.getHandle());

		if (iddkResult.getValue() == 0) {
			byte[] data = new byte[gResultTemplate.length];
			System.arraycopy(gResultTemplate.data, 0, data, 0, data.length);
			template.setData(data);
		} else {
			template.setData(null);
		}

		return iddkResult;
	}

	/**
	 * Commits the gallery with a longer receive timeout of 100, then restores the default.
	 */
	public synchronized IddkResult commitGallery(HIRICAMM hDevice) {
		IddkResult iddkResult = new IddkResult(0);

		if (gUsbController == null) {
			iddkResult.setValue(IddkResult.IDDK_FAILED);
			return iddkResult;
		}

		int i = findDeviceHandle(hDevice);
		if (i < 0) {
			iddkResult.setValue(IddkResult.IDDK_INVALID_HANDLE);
			return iddkResult;
		}

		if (!gUsbController.checkIfDeviceOpened()) {
			iddkResult.setValue(IddkResult.IDDK_DEVICE_NOT_OPEN);
			return iddkResult;
		}

		fwProtocol.setRxTimeout((byte) 100);

		// Send command
		iddkResult = fwProtocol.executeSimple((short) FirmwareCommand.GAL_CommitGallery, 0, 0,
				hDevice.getHandle());

		fwProtocol.setRxTimeout((byte) FirmwareData.DEFAULT_IO_TIMEOUT);
		return iddkResult;
	}

	/**
	 * Compares the current capture with an enrolled ID; on success the distance is the float in
	 * the status block.
	 */
	public synchronized IddkResult compare11(HIRICAMM hDevice,
			String enrollId, IddkFloat distance) {
		IddkResult iddkResult = new IddkResult(0);
		if (gUsbController == null) {
			iddkResult.setValue(IddkResult.IDDK_FAILED);
			return iddkResult;
		}

		int i = findDeviceHandle(hDevice);
		if (i < 0) {
			iddkResult.setValue(IddkResult.IDDK_INVALID_HANDLE);
			return iddkResult;
		}

		if (!gUsbController.checkIfDeviceOpened()) {
			iddkResult.setValue(IddkResult.IDDK_DEVICE_NOT_OPEN);
			return iddkResult;
		}

		iddkResult.setValue(validateID(enrollId));
		if (iddkResult.getValue() != 0) {
			return iddkResult;
		}
		if (null == distance) {
			iddkResult.setValue(IddkResult.IDDK_INVALID_PARAMETER);
			return iddkResult;
		}
		ByteBuffer byteBuffer = ByteBuffer.wrap(fwProtocol
				.getCommandBlkData());
		byteBuffer.put(enrollId.getBytes());
		byteBuffer.put((byte) 0);

		iddkResult = fwProtocol.executeSimple((short) FirmwareCommand.IDK_Compare11,
				byteBuffer.position(), 4, hDevice.getHandle());

		if (iddkResult.getValue() == 0) {
			byteBuffer = ByteBuffer.wrap(fwProtocol.getStatusBlkData());
			byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
			distance.setValue(byteBuffer.getFloat());

		}

		return iddkResult;

	}
 
	/**
	 * Compares the capture with a caller template sent from the caller's array through a temporary
	 * swap of gIOBuffer's array; templates larger than DEFAULT_DATA_BUFFER_SIZE are rejected.
	 */
	public synchronized IddkResult compare11WithTemplate(HIRICAMM hDevice,
			IddkDataBuffer template, IddkFloat distance) {
		IddkResult iddkResult = new IddkResult(0);
		if (gUsbController == null) {
			iddkResult.setValue(IddkResult.IDDK_FAILED);
			return iddkResult;
		}

		int i = findDeviceHandle(hDevice);
		if (i < 0) {
			iddkResult.setValue(IddkResult.IDDK_INVALID_HANDLE);
			return iddkResult;
		}

		if (!gUsbController.checkIfDeviceOpened()) {
			iddkResult.setValue(IddkResult.IDDK_DEVICE_NOT_OPEN);
			return iddkResult;
		}

		if (template == null || template.getData() == null || null == distance
				|| template.getData().length > FirmwareData.DEFAULT_DATA_BUFFER_SIZE) {
			iddkResult.setValue(IddkResult.IDDK_INVALID_PARAMETER);
			return iddkResult;
		}

		ByteBuffer byteBuffer = ByteBuffer.wrap(fwProtocol
				.getCommandBlkData());
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		byteBuffer.putInt(template.getData().length);

		byte[] temp = gIOBuffer.data;
		gIOBuffer.data = template.getData();
		gIOBuffer.length = gIOBuffer.data.length;

		iddkResult = fwProtocol.executeWithInput((short) FirmwareCommand.IDK_Compare11WithTemplate, 4, 4,
				gIOBuffer, hDevice.getHandle());
		gIOBuffer.data = temp;
		
		if (iddkResult.getValue() == 0) {
			byteBuffer = ByteBuffer.wrap(fwProtocol.getStatusBlkData());
			byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
			distance.setValue(byteBuffer.getFloat());
		}

		return iddkResult;

	}

	/**
	 * One-to-many search with a receive timeout of 59. Newer firmware gets the distance limit as a
	 * float; the 8-byte status gives the result count and list size, and the list is read
	 * separately. Each record is a 32-byte zero-padded ID and a float, 36 bytes, so 3 results fill
	 * 108 bytes.
	 */
	public synchronized IddkResult compare1N(HIRICAMM hDevice,
			float maxDistance, ArrayList<IddkComparisonResult> comparisonResults) {
		IddkResult iddkResult = new IddkResult(0);

		if (gUsbController == null) {
			iddkResult.setValue(IddkResult.IDDK_FAILED);
			return iddkResult;
		}

		int i = findDeviceHandle(hDevice);
		if (i < 0) {
			iddkResult.setValue(IddkResult.IDDK_INVALID_HANDLE);
			return iddkResult;
		}

		if (!gUsbController.checkIfDeviceOpened()) {
			iddkResult.setValue(IddkResult.IDDK_DEVICE_NOT_OPEN);
			return iddkResult;
		}

		if (null == comparisonResults) {
			iddkResult.setValue(IddkResult.IDDK_INVALID_PARAMETER);
			return iddkResult;
		}
		comparisonResults.clear();

		fwProtocol.setRxTimeout((byte) 59);
		if (gFirmwareVersion > 131099) {
			ByteBuffer byteBuffer = ByteBuffer.wrap(fwProtocol
					.getCommandBlkData());
			byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
			byteBuffer.putFloat(maxDistance);

			iddkResult = fwProtocol.executeSimple((short) FirmwareCommand.IDK_Compare1N, 4, 8,
					hDevice.getHandle());
		} else {
			iddkResult = fwProtocol.executeSimple((short) FirmwareCommand.IDK_Compare1N, 0, 8,
					hDevice.getHandle());
		}

		if (iddkResult.getValue() == 0) {
			ByteBuffer byteBuffer = ByteBuffer.wrap(fwProtocol
					.getStatusBlkData());
			byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
			int nCountResults = byteBuffer.getInt();

			if (UsbLog.enableLog) {
				UsbLog.writeToFile("nCountResults =  " + nCountResults, UsbLog.LEVEL_IDDK);
			}

			gIOBuffer.length = byteBuffer.getInt();
			if (UsbLog.enableLog) {
				UsbLog.writeToFile("gIOBuffer.length =  " + gIOBuffer.length, UsbLog.LEVEL_IDDK);
			}

			// With no results the list read is skipped and the caller's list stays empty.
			if (nCountResults > 0) {
				int byteRead = 0;
				if ((byteRead = gUsbController.read(gIOBuffer,
						hDevice.getHandle())) < 0) {
					iddkResult.setValue(IddkResult.IDDK_DEVICE_IO_FAILED);
					// Every exit path puts the receive timeout back to the default.
					fwProtocol.setRxTimeout((byte) FirmwareData.DEFAULT_IO_TIMEOUT);
					return iddkResult;
				}
				if (byteRead != gIOBuffer.length) {
					iddkResult.setValue(IddkResult.IDDK_DEVICE_IO_DATA_INVALID);
					fwProtocol.setRxTimeout((byte) FirmwareData.DEFAULT_IO_TIMEOUT);
					return iddkResult;
				}

				byte[] enrollIDTmp = new byte[IRIC_ID_SIZE];

				byteBuffer = ByteBuffer.wrap(gIOBuffer.data);
				byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
				for (i = 0; i < nCountResults; i++) {
					byteBuffer.get(enrollIDTmp);
					try {
						if (UsbLog.enableLog) {
							UsbLog.writeToFile("ID = "
									+ new String(enrollIDTmp, "UTF-8"), UsbLog.LEVEL_IDDK);
						}
						float f = byteBuffer.getFloat();
						if (UsbLog.enableLog) {
							UsbLog.writeToFile("Dist = " + f, UsbLog.LEVEL_IDDK);
						}
						int len;
						// Finds the ID's length at the first zero byte in its 32-byte field.
						for (len = 0; enrollIDTmp[len] != 0; len++)
							;
						comparisonResults.add(new IddkComparisonResult(
								new String(enrollIDTmp, 0, len, "UTF-8"), f));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			} // end if nCountResults > 0

		}

		fwProtocol.setRxTimeout((byte) FirmwareData.DEFAULT_IO_TIMEOUT);
		return iddkResult;
	}

	/**
	 * Sends a customer certificate from the caller's array through a temporary swap of gIOBuffer's
	 * array, with its byte count in the command block; certificates larger than
	 * DEFAULT_DATA_BUFFER_SIZE are rejected.
	 */
	public synchronized IddkResult updateCustomerCertificate(HIRICAMM hDevice,
			IddkDataBuffer signedX509Cert) {
		IddkResult iddkResult = new IddkResult(0);

		if (gUsbController == null) {
			iddkResult.setValue(IddkResult.IDDK_FAILED);
			return iddkResult;
		}

		int i = findDeviceHandle(hDevice);
		if (i < 0) {
			iddkResult.setValue(IddkResult.IDDK_INVALID_HANDLE);
			return iddkResult;
		}

		if (!gUsbController.checkIfDeviceOpened()) {
			iddkResult.setValue(IddkResult.IDDK_DEVICE_NOT_OPEN);
			return iddkResult;
		}

		if (signedX509Cert == null || signedX509Cert.getData() == null
				|| signedX509Cert.getData().length > FirmwareData.DEFAULT_DATA_BUFFER_SIZE) {
			iddkResult.setValue(IddkResult.IDDK_INVALID_PARAMETER);
			return iddkResult;
		}
		// 1. form command block
		ByteBuffer byteBuffer = ByteBuffer.wrap(fwProtocol
				.getCommandBlkData());
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		byteBuffer.putInt(signedX509Cert.getData().length);

		byte[] temp = gIOBuffer.data;
		gIOBuffer.data = signedX509Cert.getData();
		gIOBuffer.length = signedX509Cert.getData().length;
		fwProtocol.setRxTimeout((byte) FirmwareData.DEFAULT_IO_TIMEOUT);
		// 2. Send command
		iddkResult = fwProtocol.executeWithInput((short) FirmwareCommand.CAM_UpdateCustomerCertificate, 4, 0, gIOBuffer,
				hDevice.getHandle());
		gIOBuffer.data = temp;
		fwProtocol.setRxTimeout((byte) FirmwareData.DEFAULT_IO_TIMEOUT);
		return iddkResult;
	}

	/**
	 * The command block holds both lengths as two ints, 8 bytes, and the payload is the
	 * certificate followed directly by the password in gIOBuffer.
	 */
	public synchronized IddkResult updateCameraCertificate(HIRICAMM hDevice,
			IddkDataBuffer signedPfxCert, IddkDataBuffer encryptedPassword) {
		IddkResult iddkResult = new IddkResult(0);

		if (gUsbController == null) {
			iddkResult.setValue(IddkResult.IDDK_FAILED);
			return iddkResult;
		}

		int i = findDeviceHandle(hDevice);
		if (i < 0) {
			iddkResult.setValue(IddkResult.IDDK_INVALID_HANDLE);
			return iddkResult;
		}

		if (!gUsbController.checkIfDeviceOpened()) {
			iddkResult.setValue(IddkResult.IDDK_DEVICE_NOT_OPEN);
			return iddkResult;
		}

		if (signedPfxCert == null || encryptedPassword == null
				|| encryptedPassword.getData() == null
				|| signedPfxCert.getData() == null) {
			iddkResult.setValue(IddkResult.IDDK_INVALID_PARAMETER);
			return iddkResult;
		}
		// 1. form command block
		ByteBuffer byteBuffer = ByteBuffer.wrap(fwProtocol
				.getCommandBlkData());
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		byteBuffer.putInt(signedPfxCert.getData().length);
		byteBuffer.putInt(encryptedPassword.getData().length);

		System.arraycopy(signedPfxCert.getData(), 0, gIOBuffer.data, 0, signedPfxCert.getData().length);
		System.arraycopy(encryptedPassword.getData(), 0, gIOBuffer.data, signedPfxCert.getData().length, encryptedPassword.getData().length);
		gIOBuffer.length = signedPfxCert.getData().length + encryptedPassword.getData().length;
		fwProtocol.setRxTimeout((byte) FirmwareData.DEFAULT_IO_TIMEOUT);
		// 2. Send command
		iddkResult = fwProtocol.executeWithInput((short) FirmwareCommand.CAM_UpdateCameraCertificate,
				byteBuffer.position(), 0, gIOBuffer, hDevice.getHandle());
 
		fwProtocol.setRxTimeout((byte) FirmwareData.DEFAULT_IO_TIMEOUT);
		return iddkResult;
	}

	/**
	 * Copies the certificate on success only; on failure camX509Cert is left as it was.
	 */
	public synchronized IddkResult getCameraCertificate(HIRICAMM hDevice,
			IddkDataBuffer camX509Cert) {
		IddkResult iddkResult = new IddkResult(0);

		if (gUsbController == null) {
			iddkResult.setValue(IddkResult.IDDK_FAILED);
			return iddkResult;
		}

		int i = findDeviceHandle(hDevice);
		if (i < 0) {
			iddkResult.setValue(IddkResult.IDDK_INVALID_HANDLE);
			return iddkResult;
		}

		if (!gUsbController.checkIfDeviceOpened()) {
			iddkResult.setValue(IddkResult.IDDK_DEVICE_NOT_OPEN);
			return iddkResult;
		}

		if (camX509Cert == null) {
			iddkResult.setValue(IddkResult.IDDK_INVALID_PARAMETER);
			return iddkResult;
		}

		// Send command request
		iddkResult = fwProtocol.executeWithOutput((short) FirmwareCommand.CAM_GetCameraCertificate, 0, 4, gIOBuffer, hDevice.getHandle()); 
		if(iddkResult.getValue() == 0)
		{
			byte[] certData = new byte[gIOBuffer.length];
			System.arraycopy(gIOBuffer.data, 0, certData, 0, certData.length);
			camX509Cert.setData(certData);
		}

		return iddkResult;
	}

	/**
	 * With null data it sends a zero length and no payload; otherwise the data, 1 to
	 * DEFAULT_DATA_BUFFER_SIZE bytes, is copied into gIOBuffer and sent with its length.
	 */
	public synchronized IddkResult updateNonvolatileInfo(HIRICAMM hDevice, IddkDataBuffer encryptedNonvolatile) 
	{
		IddkResult iddkResult = new IddkResult(0);

		if (gUsbController == null) 
		{ 
			iddkResult.setValue(IddkResult.IDDK_FAILED);
			return iddkResult;
		}

		int i = findDeviceHandle(hDevice);
		if (i < 0) 
		{ iddkResult.setValue(IddkResult.IDDK_INVALID_HANDLE);
		return iddkResult; 
		}

		if (!gUsbController.checkIfDeviceOpened()) 
		{
			iddkResult.setValue(IddkResult.IDDK_DEVICE_NOT_OPEN);
			return iddkResult;
		}

		if ((encryptedNonvolatile != null)  && ((encryptedNonvolatile.getData() == null)
				|| (encryptedNonvolatile.getData().length > FirmwareData.DEFAULT_DATA_BUFFER_SIZE)
				|| (encryptedNonvolatile.getData().length <= 0))) 
		{
			iddkResult.setValue(IddkResult.IDDK_INVALID_PARAMETER);
			return iddkResult; 
		}
		
		if (encryptedNonvolatile == null) 
		{  
			final byte temp [] = {0,0,0,0};
			fwProtocol.setCommandBlkData(temp, temp.length);
			iddkResult = fwProtocol.executeSimple((short) FirmwareCommand.CAM_UpdateUserNonvolatileInfo, 4,
					0, hDevice.getHandle());
		} 
		else
		{
			// 1. form command block
			ByteBuffer byteBuffer = ByteBuffer.wrap(fwProtocol
					.getCommandBlkData());
			byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
			byteBuffer.putInt(encryptedNonvolatile.getData().length);

			// 2. Send command
			if (encryptedNonvolatile.getData().length > 0) {
				System.arraycopy(encryptedNonvolatile.getData(), 0, gIOBuffer.data, 0, encryptedNonvolatile
						.getData().length);
				gIOBuffer.length = encryptedNonvolatile.getData().length;
			}

			iddkResult = fwProtocol.executeWithInput((short) FirmwareCommand.CAM_UpdateUserNonvolatileInfo, 4, 0,
					gIOBuffer, hDevice.getHandle());
		}
		return iddkResult;
	}

	/**
	 * Encrypted form of getResultImage; volatileInfo may be null, but if given it must hold data.
	 */
	public synchronized IddkResult getEncryptedResultImage(HIRICAMM hDevice,
			IddkImageKind imageKind, IddkImageFormat imageFormat,
			byte compressQuality, IddkDataBuffer volatileInfo,
			ArrayList<IddkDataBuffer> encryptedImages, IddkInteger maxEyeSubtypes) {
		IddkResult iddkResult = new IddkResult(0);

		if (gUsbController == null) {
			iddkResult.setValue(IddkResult.IDDK_FAILED);
			return iddkResult;
		}

		int i = findDeviceHandle(hDevice);
		if (i < 0) {
			iddkResult.setValue(IddkResult.IDDK_INVALID_HANDLE);
			return iddkResult;
		}

		if (!gUsbController.checkIfDeviceOpened()) {
			iddkResult.setValue(IddkResult.IDDK_DEVICE_NOT_OPEN);
			return iddkResult;
		}

		if (volatileInfo != null && volatileInfo.getData() == null
				|| null == encryptedImages || maxEyeSubtypes == null) {
			iddkResult.setValue(IddkResult.IDDK_INVALID_PARAMETER);
			return iddkResult;
		}

		iddkResult = internalGetResultImage(hDevice, 
				imageKind, imageFormat,
				FirmwareData.IDDK_COMPRESS_QUALITY, compressQuality,
				null, true, volatileInfo, encryptedImages, maxEyeSubtypes);

		return iddkResult;

	}

	/**
	 * Applies the same kind-to-size mapping as getResultIsoImage, then fetches the encrypted ISO
	 * record with optional non-empty volatile data.
	 */
	public synchronized IddkResult getEncryptedResultIsoImage(HIRICAMM hDevice,
			IddkIsoRevision isoRevision, IddkImageFormat imageFormat,
			IddkImageKind imageKind, byte compressQuality,
			IddkEyeSubType eyeSubType, IddkDataBuffer volatileInfo,
			IddkDataBuffer encryptedIsoBuffer) {
		IddkResult iddkResult = new IddkResult(0);

		if (gUsbController == null) {
			iddkResult.setValue(IddkResult.IDDK_FAILED);
			return iddkResult;
		}

		int i = findDeviceHandle(hDevice);
		if (i < 0) {
			iddkResult.setValue(IddkResult.IDDK_INVALID_HANDLE);
			return iddkResult;
		}

		if (!gUsbController.checkIfDeviceOpened()) {
			iddkResult.setValue(IddkResult.IDDK_DEVICE_NOT_OPEN);
			return iddkResult;
		}

		if ((volatileInfo != null)
				&& ((volatileInfo.getData() == null || (volatileInfo.getData() != null && volatileInfo
						.getData().length <= 0)) )|| null == encryptedIsoBuffer || null == imageKind ||  null == imageFormat)
		{
			iddkResult.setValue(IddkResult.IDDK_INVALID_PARAMETER);
			return iddkResult;
		}

		byte compressOption = FirmwareData.IDDK_COMPRESS_SIZE;
		int compressParam = compressQuality;

		// scaled image kinds are compressed to a target size
		if (imageKind.getValue() == IddkImageKind.IDDK_IKIND_K7_1_5) {
			compressParam = 1536;
		} else if (imageKind.getValue() == IddkImageKind.IDDK_IKIND_K7_2_5) {
			compressParam = 2560;
		} else if (imageKind.getValue() == IddkImageKind.IDDK_IKIND_K7_3_5) {
			compressParam = 3584;
		} else if (imageKind.getValue() == IddkImageKind.IDDK_IKIND_K7_5_0) {
			compressParam = 5120;
		} else if (imageKind.getValue() == IddkImageKind.IDDK_IKIND_K7_2_0) {
			compressParam = 2048;
		} else if (imageKind.getValue() == IddkImageKind.IDDK_IKIND_K7_7_0) {
			compressParam = 7168;
		} else if (imageKind.getValue() == IddkImageKind.IDDK_IKIND_K7_10_0) {
			compressParam = 10240;
		} else {
			compressOption = FirmwareData.IDDK_COMPRESS_QUALITY;
		}

		if ((compressOption == FirmwareData.IDDK_COMPRESS_SIZE)
				&& (imageFormat.getValue() != IddkImageFormat.IDDK_IFORMAT_MONO_JPEG2000)) {
			iddkResult.setValue(IddkResult.IDDK_INVALID_PARAMETER);
			return iddkResult;
		}

		iddkResult = internalGetResultIsoImage(hDevice, isoRevision,
				imageFormat, imageKind, compressOption, compressParam,
				eyeSubType, null, encryptedIsoBuffer,
				true, volatileInfo);

		return iddkResult;

	}

	/**
	 * Fetches the encrypted result template. With volatile data of 1 to 64 bytes, that data is
	 * sent as input, the status gives the template size, and the template comes from a separate
	 * read into gResultTemplateBuffer. Without it, a zero length is sent and the reply goes
	 * straight into that buffer.
	 */
	public synchronized IddkResult getEncryptedResultTemplate(HIRICAMM hDevice,
			IddkDataBuffer volatileInfo, IddkDataBuffer encryptedTemplate)

	{

		IddkResult iddkResult = new IddkResult(0);

		if (gUsbController == null) {
			iddkResult.setValue(IddkResult.IDDK_FAILED);
			return iddkResult;
		}

		int i = findDeviceHandle(hDevice);
		if (i < 0) {
			iddkResult.setValue(IddkResult.IDDK_INVALID_HANDLE);
			return iddkResult;
		}

		if (!gUsbController.checkIfDeviceOpened()) {
			iddkResult.setValue(IddkResult.IDDK_DEVICE_NOT_OPEN);
			return iddkResult;
		}

		if (volatileInfo != null
				&& (volatileInfo.getData() == null || (volatileInfo.getData() != null && volatileInfo
						.getData().length == 0))) {
			iddkResult.setValue(IddkResult.IDDK_INVALID_PARAMETER);
			return iddkResult;
		}

		if (encryptedTemplate != null) {

			if (volatileInfo == null
					|| (volatileInfo.getData() != null
							&& volatileInfo.getData().length >= 1 && volatileInfo
							.getData().length <= 64)) {
				// Cleared first so any failure leaves null in the caller's object.
				encryptedTemplate.setData(null);
				if (volatileInfo != null) {
					ByteBuffer byteBuffer = ByteBuffer.wrap(fwProtocol
							.getCommandBlkData());
					byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
					byteBuffer.putInt(volatileInfo.getData().length);

					System.arraycopy(volatileInfo.getData(), 0, gIOBuffer.data, 0, volatileInfo
							.getData().length);
					gIOBuffer.length = volatileInfo.getData().length;
					iddkResult = fwProtocol.executeWithInput((short) FirmwareCommand.IDK_GetEncryptedResultTemplate, 4,
							4, gIOBuffer, hDevice.getHandle());

					if (iddkResult.getValue() == 0  || iddkResult.getValue() == IddkResult.IDDK_SE_LEFT_FRAME_UNQUALIFIED
							|| iddkResult.getValue() == IddkResult.IDDK_SE_RIGHT_FRAME_UNQUALIFIED)
					{

						byte[] tmp = fwProtocol.getStatusBlkData();
						byteBuffer = ByteBuffer.wrap(tmp);
						byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

						gResultTemplateBuffer.length = byteBuffer.getInt();
						if (gResultTemplateBuffer.length > 0) {
							int bytes = 0;
							// Only the bytes actually read are copied; a read of 0 or less becomes
							// IDDK_DEVICE_IO_FAILED.
							if ((bytes = gUsbController.read(
									gResultTemplateBuffer, hDevice.getHandle())) > 0) {
								byte[] encryptedData = new byte[bytes];
								System.arraycopy(gResultTemplateBuffer.data, 0, encryptedData, 0,
										bytes);
								encryptedTemplate.setData(encryptedData);
							} else {
								iddkResult.setValue(IddkResult.IDDK_DEVICE_IO_FAILED);
							}

						}

					}

				} else
				{
					final byte temp [] = {0,0,0,0};
					fwProtocol.setCommandBlkData(temp, temp.length);
					iddkResult = fwProtocol.executeWithOutput((short) FirmwareCommand.IDK_GetEncryptedResultTemplate, 4,
							4, gResultTemplateBuffer, hDevice.getHandle());

					if (iddkResult.getValue() == 0 || iddkResult
									.getValue() == IddkResult.IDDK_SE_LEFT_FRAME_UNQUALIFIED
							|| iddkResult.getValue() == IddkResult.IDDK_SE_RIGHT_FRAME_UNQUALIFIED)
					{
						byte[] data = new byte[gResultTemplateBuffer.length];
						System.arraycopy(gResultTemplateBuffer.data, 0, data, 0,
								gResultTemplateBuffer.length);
						encryptedTemplate.setData(data);

					}
				}
			} else {
				iddkResult.setValue(IddkResult.IDDK_INVALID_PARAMETER);
				return iddkResult;

			}

		} else {

			iddkResult.setValue(IddkResult.IDDK_INVALID_PARAMETER);
			return iddkResult;

		}

		return iddkResult;

	}

	/**
	 * Enrolls an encrypted template copied into gIOBuffer; the command block holds the length int,
	 * the ID and a zero terminator.
	 */
	public synchronized IddkResult enrollEncryptedTemplate(HIRICAMM hDevice,
			String enrollId, IddkDataBuffer encryptedTemplate) {
		IddkResult iddkResult = new IddkResult(0);

		if (gUsbController == null) {
			iddkResult.setValue(IddkResult.IDDK_FAILED);
			return iddkResult;
		}

		int i = findDeviceHandle(hDevice);
		if (i < 0) {
			iddkResult.setValue(IddkResult.IDDK_INVALID_HANDLE);
			return iddkResult;
		}

		if (!gUsbController.checkIfDeviceOpened()) {
			iddkResult.setValue(IddkResult.IDDK_DEVICE_NOT_OPEN);
			return iddkResult;
		}

		if (encryptedTemplate == null || encryptedTemplate.getData() == null) {
			iddkResult.setValue(IddkResult.IDDK_INVALID_PARAMETER);
			return iddkResult;
		}
		int iResult = validateID(enrollId);
		iddkResult.setValue(iResult);
		if (iddkResult.getValue() != 0) {
			return iddkResult;
		}
		// 1. form command block
		ByteBuffer byteBuffer = ByteBuffer.wrap(fwProtocol
				.getCommandBlkData());
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		byteBuffer.putInt(encryptedTemplate.getData().length);
		byteBuffer.put(enrollId.getBytes());
		byteBuffer.put((byte) 0);

		System.arraycopy(encryptedTemplate.getData(), 0, gIOBuffer.data, 0,
				encryptedTemplate.getData().length);
		gIOBuffer.length = encryptedTemplate.getData().length;

		iddkResult = fwProtocol.executeWithInput((short) FirmwareCommand.GAL_EnrollEncryptedTemplate,
				byteBuffer.position(), 4, gIOBuffer, hDevice.getHandle());

		return iddkResult;

	}

	/**
	 * Fetches an enrollee's encrypted template. The command block is a length int, first 0, then
	 * the ID and a zero terminator; with volatile data that int is rewritten to its length and the
	 * data is sent as input.
	 */
	public synchronized IddkResult getEncryptedEnrolleeTemplate(
			HIRICAMM hDevice, IddkDataBuffer volatileInfo, String enrollId,
			IddkDataBuffer encryptedTemplate) {
		IddkResult iddkResult = new IddkResult(0);

		if (gUsbController == null) {
			iddkResult.setValue(IddkResult.IDDK_FAILED);
			return iddkResult;
		}

		int i = findDeviceHandle(hDevice);
		if (i < 0) {
			iddkResult.setValue(IddkResult.IDDK_INVALID_HANDLE);
			return iddkResult;
		}

		if (!gUsbController.checkIfDeviceOpened()) {
			iddkResult.setValue(IddkResult.IDDK_DEVICE_NOT_OPEN);
			return iddkResult;
		}

		if (volatileInfo != null
				&& ((volatileInfo.getData() == null || (volatileInfo.getData() != null && volatileInfo
						.getData().length <= 0)) ||
						(volatileInfo.getData() != null && volatileInfo
						.getData().length > 64))) {
			iddkResult.setValue(IddkResult.IDDK_INVALID_PARAMETER);
			return iddkResult;
		}
		if (null == encryptedTemplate) {
			iddkResult.setValue(IddkResult.IDDK_INVALID_PARAMETER);
			return iddkResult;
		}

		iddkResult.setValue(validateID(enrollId));
		if (iddkResult.getValue() != 0) {
			return iddkResult;
		}
		// 1. form command block
		ByteBuffer byteBuffer = ByteBuffer.wrap(fwProtocol
				.getCommandBlkData());
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		byteBuffer.putInt(0);
		byteBuffer.put(enrollId.getBytes());
		byteBuffer.put((byte) 0);

		if (volatileInfo != null) {
			// The full command size is saved before rewinding, so the rewrite of the length does
			// not shorten the command.
			int cmdLength = byteBuffer.position();
			byteBuffer.position(0);
			byteBuffer.putInt(volatileInfo.getData().length);
			System.arraycopy(volatileInfo.getData(), 0, gIOBuffer.data, 0,
					volatileInfo.getData().length);
			gIOBuffer.length = volatileInfo.getData().length;

			iddkResult = fwProtocol.executeWithInput((short) FirmwareCommand.GAL_GetEnrolleeEncryptedTemplate,
					cmdLength, 4, gIOBuffer, hDevice.getHandle());

			if (iddkResult.getValue() == 0) {

				byteBuffer = ByteBuffer.wrap(fwProtocol.getStatusBlkData());
				byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

				// The status gives the template size, and the template must then arrive in full
				// through a separate read.
				gResultTemplate.length = byteBuffer.getInt();
				// read the encrypted template data
				if (gResultTemplate.length > 0) {
					int nRead = gUsbController.read(gResultTemplate,
							hDevice.getHandle());
					if (nRead <= 0) {
						iddkResult.setValue(IddkResult.IDDK_DEVICE_IO_FAILED);
						return iddkResult;
					}
					if (nRead != gResultTemplate.length) {
						iddkResult.setValue(IddkResult.IDDK_DEVICE_IO_DATA_INVALID);
						return iddkResult;
					}
				}
			}
		}

		else {
			iddkResult = fwProtocol.executeWithOutput((short) FirmwareCommand.GAL_GetEnrolleeEncryptedTemplate,
					byteBuffer.position(), 4, gResultTemplate,
					hDevice.getHandle());
		}

		if (iddkResult.getValue() == 0) {
			byte[] encryptedData = new byte[gResultTemplate.length];
			System.arraycopy(gResultTemplate.data, 0, encryptedData, 0,
					encryptedData.length);
			encryptedTemplate.setData(encryptedData);
		} else {
			encryptedTemplate.setData(null);
		}

		return iddkResult;

	}

	/**
	 * Compares with an encrypted template sent from the caller's array through a temporary swap of
	 * gIOBuffer's array; on success the distance is the status float.
	 */
	public synchronized IddkResult compare11WithEncryptedTemplate(
			HIRICAMM hDevice, IddkDataBuffer encryptedTemplate,
			IddkFloat distance) {
		IddkResult iddkResult = new IddkResult(0);
		if (gUsbController == null) {
			iddkResult.setValue(IddkResult.IDDK_FAILED);
			return iddkResult;
		}

		int i = findDeviceHandle(hDevice);
		if (i < 0) {
			iddkResult.setValue(IddkResult.IDDK_INVALID_HANDLE);
			return iddkResult;
		}

		if (!gUsbController.checkIfDeviceOpened()) {
			iddkResult.setValue(IddkResult.IDDK_DEVICE_NOT_OPEN);
			return iddkResult;
		}

		if (encryptedTemplate == null || encryptedTemplate.getData() == null
				|| null == distance) {
			iddkResult.setValue(IddkResult.IDDK_INVALID_PARAMETER);
			return iddkResult;
		}

		ByteBuffer byteBuffer = ByteBuffer.wrap(fwProtocol
				.getCommandBlkData());
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		byteBuffer.putInt(encryptedTemplate.getData().length);

		byte[] temp = gIOBuffer.data;
		gIOBuffer.data = encryptedTemplate.getData();
		gIOBuffer.length = encryptedTemplate.getData().length;

		// Send command
		iddkResult = fwProtocol.executeWithInput((short) FirmwareCommand.IDK_Compare11WithEncryptedTemplate, 4, 4,
				gIOBuffer, hDevice.getHandle());
		gIOBuffer.data = temp;

		if (iddkResult.getValue() == 0) {
			byteBuffer = ByteBuffer.wrap(fwProtocol.getStatusBlkData());
			byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
			distance.setValue(byteBuffer.getFloat());
		}

		return iddkResult;
	}

	/**
	 * Switches one LED with a 6-byte command: LED number, on flag and duration int. The duration
	 * must be 0 to MAX_LED_DURATION only when switching on.
	 */
	public synchronized IddkResult controlLed(HIRICAMM hDevice,
			IddkLedId ledId, boolean isOn, int duration) {
		IddkResult iRet = new IddkResult(0);
		if (gUsbController == null) {
			iRet.setValue(IddkResult.IDDK_FAILED);
			return iRet;
		}

		int i = findDeviceHandle(hDevice);
		if (i < 0) {
			iRet.setValue(IddkResult.IDDK_INVALID_HANDLE);
			return iRet;
		}

		if (!gUsbController.checkIfDeviceOpened()) {
			iRet.setValue(IddkResult.IDDK_DEVICE_NOT_OPEN);
			return iRet;
		}

		if (null == ledId) {
			iRet.setValue(IddkResult.IDDK_INVALID_PARAMETER);
			return iRet;
		}

		if (!(ledId.intValue() == IddkLedId.IDDK_LED_GREEN
				|| ledId.intValue() == IddkLedId.IDDK_LED_ORANGE
				|| ledId.intValue() == IddkLedId.IDDK_LED_RED || ledId
				.intValue() == IddkLedId.IDDK_LED_BLUE)
				|| (isOn && (duration > MAX_LED_DURATION || duration < 0))) {
			iRet.setValue(IddkResult.IDDK_INVALID_PARAMETER);
			return iRet;
		}

		// map IddkLedId IDs to internal values
		int nLedId = ledId.getValue() - 2;

		ByteBuffer buffer = ByteBuffer.allocate(6);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.put((byte) nLedId);
		buffer.put((byte) (isOn ? 1 : 0));
		buffer.putInt(duration);
		buffer.flip();
		fwProtocol.setCommandBlkData(buffer.array(), buffer.limit());

		iRet = fwProtocol.executeSimple((short) FirmwareCommand.LED_Control, 6, 0,
				hDevice.getHandle());
		return iRet;
	}

	/**
	 * Blinking variant with a 10-byte command adding the half cycle; when switching on, the half
	 * cycle must be 20 (0x14) to 1000 and the duration 0 to MAX_LED_DURATION.
	 */
	public synchronized IddkResult controlBlinkingLed(HIRICAMM hDevice,
			IddkLedId ledId, boolean isOn, int halfCycle, int duration) {
		IddkResult iRet = new IddkResult(0);
		if (gUsbController == null) {
			iRet.setValue(IddkResult.IDDK_FAILED);
			return iRet;
		}

		int i = findDeviceHandle(hDevice);
		if (i < 0) {
			iRet.setValue(IddkResult.IDDK_INVALID_HANDLE);
			return iRet;
		}

		if (!gUsbController.checkIfDeviceOpened()) {
			iRet.setValue(IddkResult.IDDK_DEVICE_NOT_OPEN);
			return iRet;
		}

		if (null == ledId) {
			iRet.setValue(IddkResult.IDDK_INVALID_PARAMETER);
			return iRet;
		}

		if (!(ledId.intValue() == IddkLedId.IDDK_LED_GREEN
				|| ledId.intValue() == IddkLedId.IDDK_LED_ORANGE
				|| ledId.intValue() == IddkLedId.IDDK_LED_RED || ledId
				.intValue() == IddkLedId.IDDK_LED_BLUE)
				|| (isOn && (duration > MAX_LED_DURATION || duration < 0
						|| halfCycle > 1000 || halfCycle < 0x14))) {
			iRet.setValue(IddkResult.IDDK_INVALID_PARAMETER);
			return iRet;
		}

		// map IddkLedId IDs to internal values
		int nLedId = ledId.getValue() - 2;

		ByteBuffer buffer = ByteBuffer.allocate(10);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.put((byte) nLedId);
		buffer.put((byte) (isOn ? 1 : 0));
		buffer.putInt(halfCycle);
		buffer.putInt(duration);
		buffer.flip();
		fwProtocol.setCommandBlkData(buffer.array(), buffer.limit());

		iRet = fwProtocol.executeSimple((short) FirmwareCommand.LED_ControlBlinking, 10, 0,
				hDevice.getHandle());
		return iRet;
	}

	/**
	 * Sends a command whose only parameter is an ID plus a zero terminator, e.g. "AB" gives 3
	 * bytes; gIOBuffer.length only carries that size to executeSimple.
	 */
	protected IddkResult sendCommandWithEnrollId(HIRICAMM hDevice,
			int fwCommand, String enrollId) {
		IddkResult iddkResult = new IddkResult(0);

		iddkResult.setValue(validateID(enrollId));
		if (iddkResult.getValue() != 0) {
			UsbLog.writeToFile(
					String.format("sendCommandWithEnrollId. Validate Id failed: '%s'",
							enrollId), UsbLog.LEVEL_IDDK);
			return iddkResult;
		}

		// 1. form command block
		gIOBuffer.length = enrollId.length() + 1;

		byte[] arr = new byte[enrollId.length() + 1];
		System.arraycopy(enrollId.getBytes(), 0, arr, 0, enrollId.length());
		arr[enrollId.length()] = 0;
		fwProtocol.setCommandBlkData(arr, arr.length);

		// 2. Send command
		iddkResult = fwProtocol.executeSimple((short) fwCommand,
				gIOBuffer.length, 0, hDevice.getHandle());
		if (iddkResult.getValue() != 0
				&& UsbLog.enableLog) {
			UsbLog.writeToFile(
					String.format("sendCommandWithEnrollId(cmd = %d, id = '%s')",
							fwCommand, enrollId), UsbLog.LEVEL_IDDK);
		}

		return iddkResult;
	} 

	/**
	 * Enrolls the ID as administrator through sendCommandWithEnrollId, which validates it.
	 */
	public synchronized IddkResult enrollAsAdmin(HIRICAMM hDevice,
			String enrollId) {
		IddkResult iddkResult = new IddkResult(0);
		if (gUsbController == null) {
			iddkResult.setValue(IddkResult.IDDK_FAILED);
			return iddkResult;
		}

		int i = findDeviceHandle(hDevice);
		if (i < 0) {
			iddkResult.setValue(IddkResult.IDDK_INVALID_HANDLE);
			return iddkResult;
		}

		if (!gUsbController.checkIfDeviceOpened()) {
			iddkResult.setValue(IddkResult.IDDK_DEVICE_NOT_OPEN);
			return iddkResult;
		}

		iddkResult = sendCommandWithEnrollId(hDevice, FirmwareCommand.MAN_EnrollAsAdmin, enrollId);

		return iddkResult;

	}

	/**
	 * Removes administrator rights from the ID through sendCommandWithEnrollId.
	 */
	public synchronized IddkResult unenrollAdmin(HIRICAMM hDevice,
			String enrollId) {
		IddkResult iddkResult = new IddkResult(0);
		if (gUsbController == null) {
			iddkResult.setValue(IddkResult.IDDK_FAILED);
			return iddkResult;
		}

		int i = findDeviceHandle(hDevice);
		if (i < 0) {
			iddkResult.setValue(IddkResult.IDDK_INVALID_HANDLE);
			return iddkResult;
		}

		if (!gUsbController.checkIfDeviceOpened()) {
			iddkResult.setValue(IddkResult.IDDK_DEVICE_NOT_OPEN);
			return iddkResult;
		}

		iddkResult = sendCommandWithEnrollId(hDevice, FirmwareCommand.MAN_UnenrollAdmin, enrollId);

		return iddkResult;

	}

	/**
	 * Same query as getGalleryInfo for the administrator gallery; at least one output must be
	 * non-null.
	 */
	public synchronized IddkResult getAdminGalleryInfo(HIRICAMM hDevice,
			ArrayList<String> enrollIds, IddkInteger idsCount,
			IddkInteger numOfUsedSlots, IddkInteger numOfMaxSlots) {
		IddkResult iddkResult = new IddkResult(0);
		if (gUsbController == null) {
			iddkResult.setValue(IddkResult.IDDK_FAILED);
			return iddkResult;
		}

		int i = findDeviceHandle(hDevice);
		if (i < 0) {
			iddkResult.setValue(IddkResult.IDDK_INVALID_HANDLE);
			return iddkResult;
		}

		if (!gUsbController.checkIfDeviceOpened()) {
			iddkResult.setValue(IddkResult.IDDK_DEVICE_NOT_OPEN);
			return iddkResult;
		}

		if ((null == enrollIds) && (null == idsCount)
				&& (null == numOfUsedSlots) && (null == numOfMaxSlots)) {
			iddkResult.setValue(IddkResult.IDDK_INVALID_PARAMETER);
			return iddkResult;
		}

		iddkResult = internalGetGalleryInfo(hDevice, (short) FirmwareCommand.MAN_GetAdminGalleryInfo, (short) -1,
				enrollIds, idsCount, numOfUsedSlots, numOfMaxSlots);

		return iddkResult;

	}

	/**
	 * Command block: role byte, then the validated ID and a zero terminator.
	 */
	public synchronized IddkResult login(HIRICAMM hDevice, String enrollId,
			IddkSystemRole userRole) {
		IddkResult iddkResult = new IddkResult(0);
		if (gUsbController == null) {
			iddkResult.setValue(IddkResult.IDDK_FAILED);
			return iddkResult;
		}

		int i = findDeviceHandle(hDevice);
		if (i < 0) {
			iddkResult.setValue(IddkResult.IDDK_INVALID_HANDLE);
			return iddkResult;
		}

		if (!gUsbController.checkIfDeviceOpened()) {
			iddkResult.setValue(IddkResult.IDDK_DEVICE_NOT_OPEN);
			return iddkResult;
		}

		if (enrollId == null || userRole == null) {
			iddkResult.setValue(IddkResult.IDDK_INVALID_PARAMETER);
			return iddkResult;
		}

		int iResult = validateID(enrollId);
		iddkResult.setValue(iResult);
		if (0 != iResult) {
			UsbLog.writeToFile(
					String.format("login(). Validate ID failed: '%s'", enrollId),
					UsbLog.LEVEL_IDDK);
			return iddkResult;
		}

		// 1. form command block
		ByteBuffer byteBuffer = ByteBuffer.wrap(fwProtocol
				.getCommandBlkData());
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		byteBuffer.put(userRole.byteValue());
		byteBuffer.put(enrollId.getBytes());
		byteBuffer.put((byte) 0);

		iddkResult = fwProtocol.executeSimple((short) FirmwareCommand.MAN_Login,
				byteBuffer.position(), 0, hDevice.getHandle());
		return iddkResult;

	}

	/**
	 * Logs out with an empty command.
	 */
	public synchronized IddkResult logout(HIRICAMM hDevice) {
		IddkResult iddkResult = new IddkResult(0);
		if (gUsbController == null) {
			iddkResult.setValue(IddkResult.IDDK_FAILED);
			return iddkResult;
		}

		int i = findDeviceHandle(hDevice);
		if (i < 0) {
			iddkResult.setValue(IddkResult.IDDK_INVALID_HANDLE);
			return iddkResult;
		}

		if (!gUsbController.checkIfDeviceOpened()) {
			iddkResult.setValue(IddkResult.IDDK_DEVICE_NOT_OPEN);
			return iddkResult;
		}

		iddkResult = fwProtocol.executeSimple((short) FirmwareCommand.MAN_Logout,
				0, 0, hDevice.getHandle());
		return iddkResult;

	}

	/**
	 * Locks the device with an empty command; unlockDevice below sends the opposite command.
	 */
	public synchronized IddkResult lockDevice(HIRICAMM hDevice) {
		IddkResult iddkResult = new IddkResult(0);
		if (gUsbController == null) {
			iddkResult.setValue(IddkResult.IDDK_FAILED);
			return iddkResult;
		}

		int i = findDeviceHandle(hDevice);
		if (i < 0) {
			iddkResult.setValue(IddkResult.IDDK_INVALID_HANDLE);
			return iddkResult;
		}

		if (!gUsbController.checkIfDeviceOpened()) {
			iddkResult.setValue(IddkResult.IDDK_DEVICE_NOT_OPEN);
			return iddkResult;
		}

		iddkResult = fwProtocol.executeSimple((short) FirmwareCommand.MAN_LockDevice, 0, 0,
				hDevice.getHandle());

		return iddkResult;

	}

	public synchronized IddkResult unlockDevice(HIRICAMM hDevice) {
		IddkResult iddkResult = new IddkResult(0);
		if (gUsbController == null) {
			iddkResult.setValue(IddkResult.IDDK_FAILED);
			return iddkResult;
		}

		int i = findDeviceHandle(hDevice);
		if (i < 0) {
			iddkResult.setValue(IddkResult.IDDK_INVALID_HANDLE);
			return iddkResult;
		}

		if (!gUsbController.checkIfDeviceOpened()) {
			iddkResult.setValue(IddkResult.IDDK_DEVICE_NOT_OPEN);
			return iddkResult;
		}

		iddkResult = fwProtocol.executeSimple((short) FirmwareCommand.MAN_UnlockDevice, 0,
				0, hDevice.getHandle());

		return iddkResult;

	}

	/**
	 * Builds an exact-size block of role byte, ID and terminator, ID length + 2 bytes, e.g. "ABC"
	 * gives 5.
	 */
	public synchronized IddkResult setUserRole(HIRICAMM hDevice,
			String enrollId, IddkSystemRole userRole) {
		IddkResult iddkResult = new IddkResult(0);
		if (gUsbController == null) {
			iddkResult.setValue(IddkResult.IDDK_FAILED);
			return iddkResult;
		}

		int i = findDeviceHandle(hDevice);
		if (i < 0) {
			iddkResult.setValue(IddkResult.IDDK_INVALID_HANDLE);
			return iddkResult;
		}

		if (!gUsbController.checkIfDeviceOpened()) {
			iddkResult.setValue(IddkResult.IDDK_DEVICE_NOT_OPEN);
			return iddkResult;
		}

		if (enrollId == null || userRole == null) {
			iddkResult.setValue(IddkResult.IDDK_INVALID_PARAMETER);
			return iddkResult;
		}

		int iResult = validateID(enrollId);
		iddkResult.setValue(iResult);
		if (0 != iResult) {
			UsbLog.writeToFile(
					String.format("setUserRole(). Validate ID failed: '%s'",
							enrollId), UsbLog.LEVEL_IDDK);
			return iddkResult;
		}

		// 1. form command block
		gIOBuffer.length = enrollId.length() + 2;
		ByteBuffer buffer = ByteBuffer.allocate(enrollId.length() + 2);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.put(userRole.byteValue());
		buffer.put(enrollId.getBytes());
		buffer.put((byte) 0);
		buffer.flip();
		fwProtocol.setCommandBlkData(buffer.array(), buffer.limit());

		iddkResult = fwProtocol.executeSimple((short) FirmwareCommand.MAN_SetUserRole,
				gIOBuffer.length, 0, hDevice.getHandle());

		return iddkResult;

	}

	/**
	 * Two flag bytes: delete the customer certificate, regenerate the camera certificate; a
	 * receive timeout of 200 covers the command.
	 */
	public synchronized IddkResult resetCertificates(HIRICAMM hDevice,
			boolean deleteCustCert, boolean regenCamCert) {
		IddkResult iddkResult = new IddkResult(0);

		if (gUsbController == null) {
			iddkResult.setValue(IddkResult.IDDK_FAILED);
			return iddkResult;
		}

		int i = findDeviceHandle(hDevice);
		if (i < 0) {
			iddkResult.setValue(IddkResult.IDDK_INVALID_HANDLE);
			return iddkResult;
		}

		if (!gUsbController.checkIfDeviceOpened()) {
			iddkResult.setValue(IddkResult.IDDK_DEVICE_NOT_OPEN);
			return iddkResult;
		}

		fwProtocol.setRxTimeout((byte) 200);
		byte[] data = new byte[2];
		data[1] = 0;
		data[0] = 0;
		if (deleteCustCert) {
			data[0] = 0x01;
		}
		if (regenCamCert) {
			data[1] = 0x01;
		}
		fwProtocol.setCommandBlkData(data, data.length);

		iddkResult = fwProtocol.executeSimple((short) FirmwareCommand.CAM_ResetCertificates, 2, 0,
				hDevice.getHandle());

		fwProtocol.setRxTimeout((byte) FirmwareData.DEFAULT_IO_TIMEOUT);
		return iddkResult;
	}

	/**
	 * Switches the red LED off, then sends a 5-byte command of sleep code and little-endian
	 * argument. On success it waits 1.5 s, and for deep sleep it also closes the handle here so
	 * the device must be opened again.
	 */
	public synchronized IddkResult sleepDevice(HIRICAMM hDevice,
			IddkSleepCode sleepCode, int sleepArg) {
		IddkResult iddkResult = new IddkResult(0);

		if (gUsbController == null) {
			iddkResult.setValue(IddkResult.IDDK_FAILED);
			return iddkResult;
		}

		int i = findDeviceHandle(hDevice);
		if (i < 0) {
			iddkResult.setValue(IddkResult.IDDK_INVALID_HANDLE);
			return iddkResult;
		}

		if (!gUsbController.checkIfDeviceOpened()) {
			iddkResult.setValue(IddkResult.IDDK_DEVICE_NOT_OPEN);
			return iddkResult;
		}

		if (null == sleepCode) {
			iddkResult.setValue(IddkResult.IDDK_INVALID_PARAMETER);
			return iddkResult;
		}

		controlLed(hDevice, new IddkLedId(IddkLedId.IDDK_LED_RED), false, 1000);

		ByteBuffer buffer = ByteBuffer.allocate(5);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.put(sleepCode.byteValue());
		buffer.putInt(sleepArg);
		buffer.flip();
		fwProtocol.setCommandBlkData(buffer.array(), buffer.array().length);

		iddkResult = fwProtocol.executeSimple((short) FirmwareCommand.PM_Sleep, 5, 0,
				hDevice.getHandle());

		if (0 == iddkResult.getValue())
		{
			try {
				Thread.sleep(1500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (sleepCode.getValue() == IddkSleepCode.IDDK_PM_DEEPSLEEP) {
				closeDevice(hDevice);
			}
		}
		return iddkResult;
	}

	/**
	 * Not synchronized; only soft reset is supported, sent as a USB control request, and any
	 * negative return becomes IDDK_DEVICE_IO_FAILED.
	 */
	public IddkResult recovery(HIRICAMM hDevice, IddkRecoveryCode recoveryCode) {
		IddkResult iRet = new IddkResult(0);

		if (gUsbController == null) {
			iRet.setValue(IddkResult.IDDK_FAILED);
			return iRet;
		}

		int i = findDeviceHandle(hDevice);
		if (i < 0) {
			iRet.setValue(IddkResult.IDDK_INVALID_HANDLE);
			return iRet;
		}

		if (!gUsbController.checkIfDeviceOpened()) {
			iRet.setValue(IddkResult.IDDK_DEVICE_NOT_OPEN);
			return iRet;
		}

		if (recoveryCode == null) {
			iRet.setValue(IddkResult.IDDK_INVALID_PARAMETER);
			return iRet;
		}

		int ret = 0;
		if (recoveryCode.getValue() == IddkRecoveryCode.IDDK_SOFT_RESET) {
			ret = gUsbController.ioctl(UsbControlMessage.USB_SOFT_RESET,
					new UsbDataObject(), hDevice.getHandle());
			if (ret < 0)
				iRet.setValue(IddkResult.IDDK_DEVICE_IO_FAILED);
		} else {
			iRet.setValue(IddkResult.IDDK_UNSUPPORTED_COMMAND);
		}

		return iRet;
	}
}
