/*
 * Drives up to 16 supported USB devices through Android's UsbManager. scanDevice rebuilds three
 * parallel lists of paths, display names and product ids, and returns the names. openDevice takes
 * one of those names, finds the attached device at the matching path and checks or requests
 * permission. It then opens the device into the slot whose number is the name's position in the
 * lists, claims interface 0 and records its bulk IN and OUT endpoints. read, write and ioctl find
 * the slot by the connection's file descriptor and pass it to handleCommand, which runs bulk or
 * control transfers. Because openDevice resolves names only through those lists, scanDevice must
 * run first.
 */
package com.evbefen.driver;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.evbefen.iddk.android.IddkResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

//When Using CLASS UsbManager
//Application needs user's mediation to permit device connection 
@SuppressLint("DefaultLocale")
public class UsbController 
{ 
	/**
	 * Used to look up the USB service and to register and unregister the permission receiver.
	 */
	private Context mApplicationContext = null;

	/**
	 * Set once in the constructor; when it is null, both enumerate methods return
	 * USB_INVALID_PARAM.
	 */
	private UsbManager  mUsbManager  = null;

	/**
	 * Receives the "Connected" notification only after analyzeDevice succeeds.
	 */
	private UsbNotification mNotification = null;

	//Endpoint CLASSes IN and OUT
	private UsbEndpoint[] mEpIN = null;
	/**
	 * Indexed by slot, like conn; handleCommand refuses a slot unless the connection and both
	 * endpoints are set.
	 */
	private UsbEndpoint[] mEpOUT = null;

	/**
	 * Each open connection's file descriptor is the deviceHandle that read, write, ioctl and
	 * closeDevice take, and getDeviceIndex(int) searches these slots for it.
	 */
	private UsbDeviceConnection[] conn = null;


	/**
	 * Size of the shared mIOData buffer and the largest chunk a single bulk read asks for.
	 */
	private static final int USB_MAX_TRANSFER_SIZE = 16384;


	/**
	 * Timeout in milliseconds for every controlTransfer in handleCommand.
	 */
	private static final int USB_CONTROL_GET_TIMEOUT = 5000;


	/**
	 * Starting value of mReadTimeout; the write timeout is fixed and cannot be changed through
	 * ioctl.
	 */
	private static final int USB_DEFAULT_READ_TIMEOUT = 10000;
	private static final int USB_DEFAULT_WRITE_TIMEOUT = 10000;

	//This action should be broadcasted by OS so that device can connect to target device under specified application
	private static final String ACTION_USB_PERMISSION = "com.evbefen.driver.USB_PERMISSION";

	/**
	 * Number of slots in conn, mEpIN and mEpOUT.
	 */
	private static final int USB_MAX_DEVICES = 16;

	/**
	 * Filled together by enumerate(ArrayList), so entry i of each list describes the same device,
	 * and i is also the slot that device opens into.
	 */
	private ArrayList<String> devicePaths = null;
	private ArrayList<String> deviceNames = null;
	private ArrayList<Integer> deviceProductIds = null;

	/**
	 * Read timeout in milliseconds, changed by ioctl with USB_SET_READ_TIMEOUT.
	 */
	private int mReadTimeout = USB_DEFAULT_READ_TIMEOUT;
	/**
	 * Staging buffer that every bulk transfer, on any slot, copies through.
	 */
	private byte[] mIOData = new byte[USB_MAX_TRANSFER_SIZE];
	/**
	 * When false, a device without permission only yields USB_ACCESS_ERROR and no permission
	 * prompt is shown.
	 */
	private boolean requestPermission = true;

	/**
	 * Converts milliseconds to whole seconds by integer division and narrowing to byte; for
	 * example, the 10000 ms default gives 10.
	 */
	public byte getReadTimeout()
	{
		return (byte)(mReadTimeout / 1000);
	}

	/**
	 * Returns dataObject.length once every chunk is sent, or a negative UsbErrorCode; an unknown
	 * handle gives USB_INVALID_PARAM before any transfer.
	 */
	public int write(UsbDataObject data, int deviceHandle)
	{
		int result = UsbErrorCode.USB_OK;
		if(null == data)
		{
			return UsbErrorCode.USB_INVALID_PARAM;
		}

		if(null == data.data)
		{
			return UsbErrorCode.USB_INVALID_PARAM;
		}
		int idx = getDeviceIndex(deviceHandle);
		// idx is negative when no open slot has this file descriptor.
		if(idx<0) return UsbErrorCode.USB_INVALID_PARAM;
		else result = handleCommand(data, UsbControlMessage.USB_WRITE_MESSAGE, -1, getDeviceIndex(deviceHandle));


		return result;
	}

	/**
	 * Fills data.data starting at offset 0 until data.length bytes have arrived, and returns that
	 * length or a negative error code.
	 */
	public int read(UsbDataObject data, int deviceHandle)
	{
		int result = UsbErrorCode.USB_OK;

		if(null == data)
		{
			return UsbErrorCode.USB_INVALID_PARAM;
		}
		int idx = getDeviceIndex(deviceHandle);
		if(idx<0) return UsbErrorCode.USB_INVALID_PARAM;
		else result = handleCommand(data, UsbControlMessage.USB_READ_MESSAGE, -1, getDeviceIndex(deviceHandle));
		return result;
	}

	/**
	 * Runs control code ctlCode on the device behind deviceHandle. Because USB_OK is 0 and the
	 * test is result <= 0, successful calls that return 0 are logged here as well.
	 */
	@SuppressLint("DefaultLocale")
	public int ioctl(int ctlCode, UsbDataObject data, int deviceHandle)
	{
		int result = UsbErrorCode.USB_OK;

		if(null == data)
		{
			return UsbErrorCode.USB_INVALID_PARAM;
		}
		
		int idx = getDeviceIndex(deviceHandle);
		if(idx<0) return UsbErrorCode.USB_INVALID_PARAM;
		else result = handleCommand(data, UsbControlMessage.USB_CONTROL_MESSAGE, ctlCode, getDeviceIndex(deviceHandle));
		
		if(result <=0)
		{
			UsbLog.writeToFile(String.format("ioctl(code = %d) failed. %s", ctlCode, (new IddkResult(result)).toString()), UsbLog.LEVEL_DRIVER);
		}
	
		return result;
	}

	/**
	 * Clears the caller's list and refills it with one name per supported device. Each name can be
	 * passed to openDevice or getDeviceDescriptor later.
	 */
	public int scanDevice(ArrayList<String> deviceDescriptions) {
		int result = UsbErrorCode.USB_OK;
		if (deviceDescriptions == null) {
			UsbLog.writeToFile("ScanDevice: invalid parameter !",UsbLog.LEVEL_DRIVER);
			return UsbErrorCode.USB_INVALID_PARAM;
		} else {
			deviceDescriptions.clear(); 
			result = enumerate(deviceDescriptions);
		}
		return result;
	}



	/**
	 * Returns USB_OK once the device is opened and both endpoints are found. It returns
	 * USB_DEV_NOT_FOUND when no attached supported device has the recorded path, and
	 * USB_ACCESS_ERROR when permission is missing or the open fails.
	 */
	public int openDevice(String deviceDescription)
	{
		int result = UsbErrorCode.USB_OK;
		UsbLog.writeToFile("UsbController.openDevice", UsbLog.LEVEL_IDDK);
		if (deviceDescription == null) {
			UsbLog.writeToFile(String.format("OpenDevice: invalid parameter. '%s'", deviceDescription),UsbLog.LEVEL_DRIVER);
			return UsbErrorCode.USB_INVALID_PARAM;
		} 
		else 
		{
			// This listener only starts the permission request, and enumerate still returns
			// USB_ACCESS_ERROR. The receiver's granted branch opens nothing, so openDevice has to
			// be called again after the user accepts.
			result = enumerate(new IPermissionListener() {

				@Override
				public void onPermissionDenied(UsbDevice d) 
				{
					UsbLog.writeToFile("-->onPermissionDenied",UsbLog.LEVEL_DRIVER);
					final UsbManager usbman = (UsbManager) mApplicationContext.getSystemService(Context.USB_SERVICE);
					// The broadcast this PendingIntent sends carries ACTION_USB_PERMISSION, the
					// action the receiver registered below filters on.
					final PendingIntent pi = PendingIntent.getBroadcast(mApplicationContext, 0,
							new Intent(ACTION_USB_PERMISSION), 0);
					// Registered before requestPermission so that the answer cannot arrive while
					// no receiver is listening; the receiver unregisters itself when it gets the
					// broadcast.
					mApplicationContext.registerReceiver(mPermissionReceiver, new IntentFilter(ACTION_USB_PERMISSION));
					usbman.requestPermission(d, pi);
					UsbLog.writeToFile("<--onPermissionDenied",UsbLog.LEVEL_DRIVER);
				}
			},deviceDescription);
		}
		return result;
	}



	/**
	 * Closes one slot and clears its endpoints so handleCommand refuses it, then tries to
	 * unregister the permission receiver; an unknown handle returns USB_INVALID_PARAM.
	 */
	public int closeDevice(int deviceHandle)
	{
		int result = UsbErrorCode.USB_OK;
		int index = getDeviceIndex(deviceHandle);
		if(index<0) return UsbErrorCode.USB_INVALID_PARAM;
		try
		{
			if(conn != null && conn[index] != null)
			{
				conn[index].close();
				conn[index] = null;
				mEpOUT[index]= null;
				mEpIN[index] = null;
			}

			// Throws IllegalArgumentException if the receiver is not registered (permission was
			// already granted, or the receiver unregistered itself on the broadcast).
			if(mApplicationContext != null) mApplicationContext.unregisterReceiver(mPermissionReceiver);
		}
		catch (IllegalArgumentException e)
		{
			// nothing to unregister: the close itself succeeded
		}
		return result;
	}

	/**
	 * Closes every open slot, then tries to unregister the permission receiver once.
	 */
	public int closeDevices()
	{
		int result = UsbErrorCode.USB_OK;
		try
		{
			if(conn != null)
			{
				for(int index = 0;index<conn.length;index++)
				{
					if (conn[index] != null)
					{

						conn[index].close();
						conn[index] = null;
						mEpOUT[index]= null;
						mEpIN[index] = null;
					}
				}
			}

			// Throws IllegalArgumentException when the receiver is not registered; the catch below
			// absorbs it after all slots are already closed.
			if(mApplicationContext != null) mApplicationContext.unregisterReceiver(mPermissionReceiver);
		}
		catch (IllegalArgumentException e)
		{
			// nothing to unregister: the close itself succeeded
		}
		return result;
	}

	public boolean checkIfDeviceOpened()
	{
		if(conn==null) return false;
		else return true;
	}

	/**
	 * Maps a name from scanDevice to its slot and returns that slot's file descriptor, the handle
	 * the I/O methods take. It returns USB_OK (0) when the name is unknown or the slot is not
	 * open.
	 */
	public int getDeviceDescriptor(String deviceDesc)
	{
		int index = getDeviceIndex(deviceDesc);
		if(index <0||index >=USB_MAX_DEVICES) return UsbErrorCode.USB_OK;
		else if(conn[index] == null) return UsbErrorCode.USB_OK;
		else return conn[index].getFileDescriptor();
	}

	/**
	 * Linear search of the slots for a connection whose file descriptor equals deviceHandle;
	 * returns -1 when there is none.
	 */
	private int getDeviceIndex(int deviceHandle)
	{
		int idx = -1;

		for(int i=0;i<conn.length;i++)
		{
			if(conn[i] != null)
			{
				if(conn[i].getFileDescriptor() == deviceHandle)
				{
					idx = i;
					break;
				}
			}
		}
		return idx;
	}

	/**
	 * Works only because the slot number equals the device's position in deviceProductIds.
	 */
	public int getDeviceProductId(int deviceHandle)
	{
		int idx = getDeviceIndex(deviceHandle);
		return deviceProductIds.get(idx);
	}

	/**
	 * Returns the first position whose name equals deviceDesc, or -1; deviceDesc must not be null.
	 */
	private int getDeviceIndex(String deviceDesc)
	{
		int idx = -1;

		for(int i=0;i<deviceNames.size();i++)
		{
			if(deviceDesc.equals(deviceNames.get(i)))
			{
				idx = i;
				break;
			}
		}
		return idx;
	}

	/**
	 * Returns the recorded device path for a name, or an empty string when the parallel lists
	 * differ in size or the name is not found.
	 */
	private String getDevicePath(String deviceDesc)
	{
		String result = "";
		if(deviceNames.size()!=devicePaths.size()) return result;

		for(int i=0;i<deviceNames.size();i++)
		{
			if(deviceDesc.equals(deviceNames.get(i)))
			{
				result = devicePaths.get(i);
				break;
			}
		}
		return result;
	}

	/**
	 * Truncates today's log file if logging is on, creates empty device lists and allocates
	 * USB_MAX_DEVICES empty slots.
	 */
	public UsbController(Context context,boolean requestPermission)
	{
		mApplicationContext = context;
		mUsbManager = (UsbManager) mApplicationContext.getSystemService(Context.USB_SERVICE);

		UsbLog.clearFile();

		devicePaths = new ArrayList<String>();
		deviceNames = new ArrayList<String>();
		deviceProductIds = new ArrayList<Integer>();

		this.requestPermission = requestPermission;
		
		mNotification = UsbNotification.getInstance(context);

		conn = new UsbDeviceConnection[USB_MAX_DEVICES];
		mEpIN = new UsbEndpoint[USB_MAX_DEVICES];
		mEpOUT = new UsbEndpoint[USB_MAX_DEVICES];
		
		for(int i=0;i<USB_MAX_DEVICES;i++)
		{
			conn[i] = null;
			mEpIN[i] = null;
			mEpOUT[i] = null;
		}
	}

	/**
	 * Walks the attached devices and stops at the first supported one whose path matches the path
	 * recorded for deviceDescription. Without permission it may ask through the listener, then
	 * returns USB_ACCESS_ERROR. With permission it returns analyzeDevice's result. It returns
	 * USB_DEV_NOT_FOUND when nothing matches.
	 */
	private int enumerate(IPermissionListener listener,String deviceDescription)
	{
		int result = UsbErrorCode.USB_DEV_NOT_FOUND;

		if (mUsbManager == null) {
			return UsbErrorCode.USB_INVALID_PARAM;
		} else {			
			// The map's values are the attached devices, and iteration order follows the HashMap.
			HashMap<String, UsbDevice> devlist = mUsbManager.getDeviceList();
			Iterator<UsbDevice> deviter = devlist.values().iterator();

			while (deviter.hasNext()) 
			{
				UsbDevice d = deviter.next();
				UsbLog.writeToFile("Found device: " + String.format("%04X:%04X", d.getVendorId(), d.getProductId()),UsbLog.LEVEL_DRIVER);
				if (UsbProductId.isDeviceSupported(d.getVendorId(),d.getProductId())) 
				{
					UsbLog.writeToFile("Device under: " + d.getDeviceName(),UsbLog.LEVEL_DRIVER);
					//Check device path
					if(getDevicePath(deviceDescription).equals(d.getDeviceName()))
					{
						UsbLog.writeToFile("Specified device matched with: " + deviceDescription,UsbLog.LEVEL_DRIVER);
						if (!mUsbManager.hasPermission(d)) 
						{
							UsbLog.writeToFile("Permission denied!",UsbLog.LEVEL_DRIVER);
							if (requestPermission) listener.onPermissionDenied(d);
							result = UsbErrorCode.USB_ACCESS_ERROR;
							return result;
						} 
						else 
						{
							//Open the device
							UsbLog.writeToFile("Have permission to access to device!",UsbLog.LEVEL_DRIVER);	
							// Opens into the slot given by the name's position in deviceNames, so
							// that slot, deviceProductIds and getDeviceDescriptor all agree.
							result = analyzeDevice(d,getDeviceIndex(deviceDescription));

							if(result == UsbErrorCode.USB_OK) mNotification.createNotification("Connected to IriShield.");

							UsbLog.writeToFile("<--enumerate: " + result,UsbLog.LEVEL_DRIVER);
							return result;
						}
					}
				}
			}
		}
		return result;

	}

	/**
	 * Rebuilds the three lists from the attached devices. Each name is the product name followed
	 * by " #" and a counter that also counts unsupported devices. For example, an unsupported
	 * device seen first and a supported one seen second gives the supported one "#2".
	 */
	private int enumerate(ArrayList<String> deviceDescriptions) {
		int result = 0;
		UsbLog.writeToLogCat("enumerating");
		if (mUsbManager == null) {
			return UsbErrorCode.USB_INVALID_PARAM;
		} else {			
			HashMap<String, UsbDevice> devlist = mUsbManager.getDeviceList();

			int totalDevice = 0;
			devicePaths.clear();
			deviceNames.clear();
			deviceProductIds.clear();

			// With no device map, the lists stay empty and 0 is returned.
			if (devlist == null) {
				return result;
			}
			Iterator<UsbDevice> deviter = devlist.values().iterator();


			while (deviter.hasNext()) 
			{
				// Incremented before the support check, so the number follows position among all
				// devices, not only supported ones.
				totalDevice++;
				UsbDevice d = deviter.next();
				UsbLog.writeToFile("Found device: " + String.format("%04X:%04X", d.getVendorId(), d.getProductId()),UsbLog.LEVEL_DRIVER);
				UsbLog.writeToLogCat("Found device: " + String.format("%04X:%04X", d.getVendorId(), d.getProductId()));
				if (UsbProductId.isDeviceSupported(d.getVendorId(),d.getProductId())) 
				{
					UsbLog.writeToFile("Device under: " + d.getDeviceName(),UsbLog.LEVEL_DRIVER);

					devicePaths.add(d.getDeviceName());

					deviceDescriptions.add(UsbProductId.nameOfDevice(d.getProductId())+ " #" + totalDevice);
					deviceNames.add(UsbProductId.nameOfDevice(d.getProductId())+ " #" + totalDevice);
					deviceProductIds.add(d.getProductId());
				}
			}
		}

		return result;
	}


	/**
	 * Called with the device that still lacks permission.
	 */
	private static interface IPermissionListener {
		void onPermissionDenied(UsbDevice d);
	}

	/**
	 * Handles one permission answer per registration. A denial goes to the listener it was built
	 * with. A grant is only logged and does not open the device.
	 */
	private class PermissionReceiver extends BroadcastReceiver {
		private final IPermissionListener mPermissionListener;

		public PermissionReceiver(IPermissionListener permissionListener) {
			mPermissionListener = permissionListener;
		}

		@Override
		public void onReceive(Context context, Intent intent) 
		{
			UsbLog.writeToFile("-->onReceive",UsbLog.LEVEL_DRIVER);
			// Unregistering first means a later closeDevice or closeDevices unregister throws
			// IllegalArgumentException, which they catch.
			mApplicationContext.unregisterReceiver(this);
			if (intent.getAction().equals(ACTION_USB_PERMISSION)) 
			{
				if (!intent.getBooleanExtra(
						UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
					mPermissionListener.onPermissionDenied((UsbDevice) intent
							.getParcelableExtra(UsbManager.EXTRA_DEVICE));
				} else {
					UsbLog.writeToFile("Permission granted",UsbLog.LEVEL_DRIVER);
					UsbDevice dev = (UsbDevice) intent
							.getParcelableExtra(UsbManager.EXTRA_DEVICE);
					if (dev != null) {
						if (UsbProductId.isDeviceSupported(dev.getVendorId(),
								dev.getProductId())) 
						{	
						}
					} 
					else 
					{
						UsbLog.writeToFile("device not present!",UsbLog.LEVEL_DRIVER);
					}
				}
			}
			UsbLog.writeToFile("<--onReceive",UsbLog.LEVEL_DRIVER);

		}
	};

	/**
	 * Stores the connection before checks, so on failure the slot keeps an open connection with
	 * missing endpoints; handleCommand then refuses it. A connection the slot held before is
	 * closed first.
	 */
	private int analyzeDevice(UsbDevice device,int index)
	{
		// Reached only with permission held; index is the name's position from
		// getDeviceIndex(String).
		UsbLog.writeToFile("-->analyzeDevice",UsbLog.LEVEL_DRIVER);
		int result = UsbErrorCode.USB_OK;
		if(conn[index] != null) conn[index].close();
		conn[index] = mUsbManager.openDevice(device);
		if(conn[index] == null)
		{
			UsbLog.writeToFile("Open device failed !",UsbLog.LEVEL_DRIVER);
			return UsbErrorCode.USB_ACCESS_ERROR;
		}

		//Analyze interface
		if(device.getInterfaceCount()<=0)
		{
			result = UsbErrorCode.USB_ACCESS_ERROR;
			UsbLog.writeToFile("There is no interface in usb !",UsbLog.LEVEL_DRIVER);
			return result;
		}

		// force true lets Android detach a kernel driver already bound to interface 0.
		if(!conn[index].claimInterface(device.getInterface(0),true))
		{
			result = UsbErrorCode.USB_ACCESS_ERROR;
			UsbLog.writeToFile("Claim interface failed !",UsbLog.LEVEL_DRIVER);
			return result;
		}

		// When several bulk endpoints share a direction, the last one in the loop is kept.
		UsbInterface usbIf = device.getInterface(0);
		//Endpoint
		for (int i = 0; i < usbIf.getEndpointCount(); i++)
		{
			// check whether there is a bulk type endpoint 
			if (usbIf.getEndpoint(i).getType() ==UsbConstants.USB_ENDPOINT_XFER_BULK)
			{
				// check direction 
				if (usbIf.getEndpoint(i).getDirection() ==UsbConstants.USB_DIR_IN)
				{
					UsbLog.writeToFile("Endpoint IN found !",UsbLog.LEVEL_DRIVER);
					mEpIN[index] = usbIf.getEndpoint(i);
								
				}
				else
				{
					UsbLog.writeToFile("Endpoint OUT found!",UsbLog.LEVEL_DRIVER);					
					mEpOUT[index] = usbIf.getEndpoint(i);
				}
			}
		}
		if((mEpIN[index] == null)||(mEpOUT[index] == null)) 
			{
			UsbLog.writeToFile("No endpoint found !",UsbLog.LEVEL_DRIVER);
			result = UsbErrorCode.USB_ACCESS_ERROR;
			}
		UsbLog.writeToFile("<--analyzeDevice: "+result,UsbLog.LEVEL_DRIVER);
		return result;
	}

	/**
	 * Dispatches on commandMsg. Bulk reads and writes return dataObject.length on success. Control
	 * codes return USB_OK, a controlTransfer byte count or a negative error code. Callers pass an
	 * idx already checked to be 0 or greater.
	 */
	@SuppressLint("DefaultLocale")
	private int handleCommand(UsbDataObject dataObject,int commandMsg,int controlMsg, int idx)
	{
		
		int result = UsbErrorCode.USB_OK;
		
		// Guards against slots that analyzeDevice left half set up or that a close cleared.
		if((conn[idx]== null)||(mEpOUT[idx] == null)||(mEpIN[idx] == null)) 
			return UsbErrorCode.USB_INVALID_PARAM;

		if (commandMsg == UsbControlMessage.USB_WRITE_MESSAGE) 
		{

			// Sends in chunks no larger than the OUT endpoint's max packet size. Each chunk starts
			// where the bytes already sent end, so a short write resends the bytes that did not go
			// out.
			int remain_count = dataObject.length;
			int index = 0, bytes_write = 0, writesize = 0;

			int bufferMaxLength = mEpOUT[idx].getMaxPacketSize();

			while (remain_count > 0) 
			{
				// For example, a length of 100 with a 64-byte max packet sends 64 bytes, then 36.
				writesize = ((bufferMaxLength > remain_count ? remain_count : bufferMaxLength));

				// Copy data to buffer
				index = dataObject.length - remain_count;
				System.arraycopy(dataObject.data, index, mIOData, 0, writesize);

				bytes_write = conn[idx].bulkTransfer(mEpOUT[idx], mIOData,
						writesize, USB_DEFAULT_WRITE_TIMEOUT);

				if (bytes_write < 0) 
				{
					result = UsbErrorCode.USB_WRITE_FAILED;
					return result;
				} 

				remain_count = remain_count - bytes_write;
			}

			// Reports the requested length, not a count summed from the transfers.
			return dataObject.length;

		}

		else if (commandMsg == UsbControlMessage.USB_READ_MESSAGE) 
		{
			// Asks for at most USB_MAX_TRANSFER_SIZE bytes per transfer and advances by what
			// actually arrived. For example, 40000 bytes read in full takes 16384, 16384, then
			// 7232.
			int remain_count = dataObject.length;
			int index = 0,readsize = 0, bytes_read = 0;

			while (remain_count > 0)
			{
				readsize = ((remain_count > USB_MAX_TRANSFER_SIZE ? USB_MAX_TRANSFER_SIZE: remain_count));
				// Uses mReadTimeout, so USB_SET_READ_TIMEOUT affects every later read on every
				// slot.
				bytes_read = conn[idx].bulkTransfer(mEpIN[idx], mIOData,readsize, mReadTimeout);
				if (bytes_read < 0) 
				{
					result = UsbErrorCode.USB_READ_FAILED;
					return result;
				} 


				index = dataObject.length - remain_count;
				System.arraycopy(mIOData, 0, dataObject.data, index,
						bytes_read);			
				remain_count = remain_count - bytes_read;	

			}
			return dataObject.length;

		} else if (commandMsg == UsbControlMessage.USB_CONTROL_MESSAGE) {
			switch (controlMsg) {
			// No action is taken, and USB_OK is returned.
			case UsbControlMessage.USB_CANCEL_IO:
				break;

			case UsbControlMessage.USB_HARD_RESET:
				result = UsbErrorCode.USB_UNSUPPORTED_MSG;
				break;

			// Sends a vendor request with no data stage; a non-negative result is returned
			// unchanged, and a negative one becomes USB_CONTROL_FAILED.
			case UsbControlMessage.USB_SOFT_RESET: 
				// vendor request to interface, host to device
				result = conn[idx]
						.controlTransfer(
								UsbRequestType.USB_REQUEST_TYPE_HOST_TO_DEVICE, UsbRequestCode.USB_DEVICE_SOFT_RESET,
								0, 0, null, 0, USB_CONTROL_GET_TIMEOUT);

				UsbLog.writeToFile("Data control return: " + result,UsbLog.LEVEL_DRIVER);
				if (result < 0)
				{
					UsbLog.writeToFile(String
							.format("controlTransfer(USB_REQUEST_TYPE_HOST_TO_DEVICE) failed: %d",
									result),UsbLog.LEVEL_DRIVER);

					result = UsbErrorCode.USB_CONTROL_FAILED;
				}

				break;

			// Reads up to 4 bytes into the caller's buffer, which must hold at least 4. A negative
			// result is only logged and returned as is, and length becomes 4 either way.
			case UsbControlMessage.USB_GET_DEVICE_VERSION:
				// vendor request to interface, device to host
				result = conn[idx]
						.controlTransfer(
								UsbRequestType.USB_REQUEST_TYPE_DEVICE_TO_HOST, UsbRequestCode.USB_DEVICE_GET_VERSION, 0x0, 0x0,
								dataObject.data, 4, USB_CONTROL_GET_TIMEOUT);
				UsbLog.writeToFile(String
						.format("USB_DEVICE_GET_VERSION controlTransfer return %d",
								result),UsbLog.LEVEL_DRIVER);
				if (result < 0)
				{
					UsbLog.writeToFile("Data control return: " + result,UsbLog.LEVEL_DRIVER);
				}
				
				dataObject.length = 4;
				break;

			// Swaps in a new 4-byte array, so the caller must read dataObject.data afterwards, not
			// the array it passed in; the result stays USB_OK.
			case UsbControlMessage.USB_GET_DRIVER_VERSION:
				dataObject.data = new byte[4];
				dataObject.data[0] = 0;
				dataObject.data[1] = 0;
				dataObject.data[2] = 0;
				dataObject.data[3] = 1;
				dataObject.length = 4;
				break;

			// Clears a feature on the IN endpoint, then on the OUT endpoint. The OUT request is
			// sent only if the IN one succeeded, and either failure gives USB_CONTROL_FAILED.
			case UsbControlMessage.USB_RESET_PIPE:
				// standard request to endpoint, host to device
				result = conn[idx]
						.controlTransfer(
								UsbRequestType.USB_REQUEST_TYPE_CLEAR_FEATURE, UsbRequestCode.USB_DEVICE_CLEAR_FEATURE, 0, mEpIN[idx]
										.getAddress(), null, 0,
								USB_CONTROL_GET_TIMEOUT);
				if (result < 0) 
				{
					result = UsbErrorCode.USB_CONTROL_FAILED;
				} else 
				{
					result = conn[idx]
							.controlTransfer(
									UsbRequestType.USB_REQUEST_TYPE_CLEAR_FEATURE, UsbRequestCode.USB_DEVICE_CLEAR_FEATURE, 0,
									mEpOUT[idx].getAddress(), null, 0,
									USB_CONTROL_GET_TIMEOUT);
					if (result < 0) 
					{
						result = UsbErrorCode.USB_CONTROL_FAILED;
					}
				}
				break;

			case UsbControlMessage.USB_RESET_PORT:
			case UsbControlMessage.USB_CYCLE_PORT:
				result = UsbErrorCode.USB_UNSUPPORTED_MSG;
				break;

			// The first data byte is the timeout in seconds, and 0 is replaced by 16, which is
			// written back into the caller's buffer. For example, 5 gives 5000 ms and 0 gives
			// 16000 ms.
			case UsbControlMessage.USB_SET_READ_TIMEOUT:
				if (dataObject.data[0] == 0) 
				{
					dataObject.data[0] = 16;
				}
				mReadTimeout = dataObject.data[0] * 1000;
				break;
			
			// Same shape as USB_GET_DEVICE_VERSION: 4 bytes from the device, length forced to 4,
			// and a negative result returned unchanged.
			case UsbControlMessage.USB_GET_REAL_VERSION:

				result = conn[idx]
						.controlTransfer(
								UsbRequestType.USB_REQUEST_TYPE_DEVICE_TO_HOST, UsbRequestCode.USB_GET_REAL_VERSION, 0x0, 0x0,
								dataObject.data, 4, USB_CONTROL_GET_TIMEOUT);
				UsbLog.writeToFile(String
						.format("USB_GET_REAL_VERSION controlTransfer return %d",
								result),UsbLog.LEVEL_DRIVER);
				if (result < 0)
				{
					UsbLog.writeToFile("Data control return: " + result,UsbLog.LEVEL_DRIVER);
				}

				dataObject.length = 4;
				break;
				
			// Same shape again, using the sleeping-status request code.
			case UsbControlMessage.USB_GET_SLEEPING_STATUS:

				result = conn[idx]
						.controlTransfer(
								UsbRequestType.USB_REQUEST_TYPE_DEVICE_TO_HOST, UsbRequestCode.USB_GET_SLEEPING_STATUS, 0x0, 0x0,
								dataObject.data, 4, USB_CONTROL_GET_TIMEOUT);
				UsbLog.writeToFile(String
						.format("USB_GET_SLEEPING_STATUS controlTransfer return %d",
								result),UsbLog.LEVEL_DRIVER);
				if (result < 0)
				{
					UsbLog.writeToFile("Data control return: " + result,UsbLog.LEVEL_DRIVER);
				}

					dataObject.length = 4;
					break;
			
			// Any other ctlCode, including the bulk message codes, returns USB_INVALID_PARAM.
			default:
				result = UsbErrorCode.USB_INVALID_PARAM;

			}
		}
		if(UsbLog.enableLog) UsbLog.writeToFile("-->handleCommand: " + result,UsbLog.LEVEL_DRIVER);
		return result;
	}


	/**
	 * The one receiver that openDevice registers and the close methods unregister. Its denial
	 * listener only logs, so a denial leads to no second permission request.
	 */
	private BroadcastReceiver mPermissionReceiver = new PermissionReceiver(
			new IPermissionListener()  {
				@Override
				public void onPermissionDenied(UsbDevice d) {
					UsbLog.writeToFile("Permission denied on " + d.getDeviceId(),UsbLog.LEVEL_DRIVER);
				}
			});

}
