/*
 * Runs request/response exchanges with the device firmware over a UsbController. A fixed-size
 * command block goes out and a fixed-size status block comes back, and some commands also write
 * input or read output in between. Callers put the payload in with setCommandBlkData, then call
 * one of the synchronized execute methods, which run sendCommand and then readStatus. The two
 * blocks and their USB buffers are single instances reused by every exchange, so a reply must be
 * read before the next command. Each command is preceded by a wake-up request, but only once
 * setFirmwareVersion has set a high enough version.
 */
package com.evbefen.firmware;

import com.evbefen.driver.UsbControlMessage;
import com.evbefen.driver.UsbController;
import com.evbefen.driver.UsbDataObject;
import com.evbefen.driver.UsbLog;
import com.evbefen.iddk.android.Iddk2000Apis;
import com.evbefen.iddk.android.IddkResult;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FirmwareProtocol {
	public final static int SE_STATUS_SIGNATURE = -1689833983;
	public final static int SE_FN_DATA_SIGNATURE = 1431655765;
	public final static int SE_STRM_DATA_SIGNATURE = -1431655766;
	/**
	 * sendCommand stamps SE_COMMAND_SIGNATURE into the header of every command it sends.
	 */
	public final static int SE_COMMAND_SIGNATURE = -1377947135;
	
	/**
	 * Static, so every instance uses the controller passed to the most recently constructed one.
	 */
	private static UsbController mUsbController = null;
	
	private int cmdRealSize = 0;
	private byte mReadTimeout = 0;
	public UsbDataObject gCommandBuffer = null;
	public FirmwareData.COMDBLK gCmdBlkPtr = null;
	public UsbDataObject gStatusBuffer = null;
	public FirmwareData.COMDBLK gStatusBlkPtr = null;
	
	public int getStatusBlkRemainLength()
	{
		// Same quantity that readStatus checks against expectedBlkSize: header length minus
		// COMDBLK.SIZE plus the payload size. For example, a header length equal to COMDBLK.SIZE
		// gives exactly COMMAND_BLK_SIZE.
		return gStatusBlkPtr.blkHeader.iLength - FirmwareData.COMDBLK.SIZE + FirmwareData.COMMAND_BLK_SIZE;
	}
	
	public FirmwareProtocol(UsbController usbController)
	{
		mUsbController = usbController;
		cmdRealSize = FirmwareData.COMDBLK.SIZE;
		mReadTimeout = mUsbController.getReadTimeout();
		
		gCommandBuffer = new UsbDataObject();
		gCommandBuffer.data = new byte[104];
		gCommandBuffer.length = cmdRealSize;
		gCmdBlkPtr = new FirmwareData.COMDBLK();
		
		gStatusBuffer = new UsbDataObject();
		gStatusBuffer.data = new byte[104];
		gStatusBuffer.length = cmdRealSize;
		gStatusBlkPtr = new FirmwareData.COMDBLK();
	}
	
	/**
	 * Only stores the value; sendCommand pushes it to the driver, so it takes effect on the next
	 * exchange.
	 */
	public void setRxTimeout(byte newTimeout)
	{
		mReadTimeout = newTimeout;
	}
	
	private boolean setRxTimeout_ex(byte newRxTimeout, int deviceHandle)
	{
		UsbDataObject reqData = new UsbDataObject();
		reqData.data = new byte[1];
		reqData.length = 1;
		reqData.data[0] = newRxTimeout;
		
		int usberror = -1;

		usberror = mUsbController.ioctl(UsbControlMessage.USB_SET_READ_TIMEOUT, reqData, deviceHandle);
		if (usberror < 0) {
			return false;
		} else {
			return true;
		}
	}
	
	public void setCommandBlkData(byte[] data, int length)
	{
		// When the given array is longer than the payload, nothing is copied and the payload keeps
		// its previous bytes.
		if(data.length > FirmwareData.COMMAND_BLK_SIZE) return;
		System.arraycopy(data, 0, gCmdBlkPtr.CommandBlk, 0, length);
	}
	
	public byte[] getCommandBlkData()
	{
		// Returns the payload array itself, so writing into it changes what the next sendCommand
		// sends.
		return gCmdBlkPtr.CommandBlk;
	}
	
	public void getStatusBlkData(byte[] data, int length)
	{
		if((length > FirmwareData.COMMAND_BLK_SIZE) || (data == null) || (data.length < length)) return;
		System.arraycopy(gStatusBlkPtr.CommandBlk, 0, data, 0, length);
	}
	
	public byte[] getStatusBlkData()
	{
		return gStatusBlkPtr.CommandBlk;
	}
	
	public IddkResult sendWakeupSignal(int deviceHandle)
	{
		IddkResult iRet = new IddkResult(0);
		UsbLog.writeToFile("sendWakeupSignal", UsbLog.LEVEL_FIRMWARE);
		// gFirmwareVersion starts at 0, so until setFirmwareVersion raises it past the threshold
		// no ioctl is made and a result of 0 is returned.
		if(gFirmwareVersion < Iddk2000Apis.FW_VERSION_THAT_HAVE_PM) 
		{
			UsbLog.writeToFile("FW does not support PM", UsbLog.LEVEL_FIRMWARE);
			return iRet;
		}
		
		// At most 5 attempts, with a 5 ms pause after each one that fails; an ioctl result of 0
		// counts as a failure.
		int retry = 5;
		UsbDataObject reqData = new UsbDataObject();
		reqData.data = new byte[4];
		reqData.length = reqData.data.length;
		reqData.data[0] = 0x01;
		// The driver clears data[0] once the firmware answers the wake up request
		while(((reqData.data[0]) == 0x01) && (retry > 0))
		{
			int usberror = mUsbController.ioctl(UsbControlMessage.USB_GET_SLEEPING_STATUS, reqData, deviceHandle);
			// The result is that of the latest attempt, and the loop stops only when data[0] is
			// cleared or retries run out.
			iRet.setValue(usberror <= 0 ? IddkResult.IDDK_DEVICE_IO_FAILED : IddkResult.IDDK_OK);
			
			if((iRet.getValue() == 0) && 
					(reqData.data[0] == 0x00))
			{
				UsbLog.writeToFile("wakeup signal sent", UsbLog.LEVEL_FIRMWARE);
				break;
			} else {
				UsbLog.writeToFile("wakeup signal failed " + iRet.toString(), UsbLog.LEVEL_FIRMWARE);
			}
			
			try {
				Thread.sleep(5);
			} 
			catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
			
			retry--;
		}
		
		return iRet;
	}
	
	public IddkResult sendCommand(short fwCommand, int blkSize, int deviceHandle)
	{
		IddkResult iRet = new IddkResult();
		int byteWritten = 0;
		// Neither the wake-up result nor the timeout ioctl result is checked; the command is
		// written either way.
		sendWakeupSignal(deviceHandle);
		setRxTimeout_ex(mReadTimeout, deviceHandle);
		gCmdBlkPtr.blkHeader.iSignature = SE_COMMAND_SIGNATURE;
		// The header length is 12 plus the given payload size, so blkSize 8 gives 20. The payload
		// must already be in CommandBlk.
		gCmdBlkPtr.blkHeader.iLength = 12 + blkSize;
		gCmdBlkPtr.bCommandCode = fwCommand;
		gCmdBlkPtr.bResultCode = 0;
		
		FirmwareData.fillDataFromCommandBlk(gCmdBlkPtr, gCommandBuffer);
		
		byteWritten = mUsbController.write(gCommandBuffer, deviceHandle);
		
		// A negative count is an I/O failure, while a short but non-negative write is
		// data-invalid. Otherwise iRet keeps the default that IddkResult() gives it.
		if (byteWritten < 0)
		{
			iRet.setValue(IddkResult.IDDK_DEVICE_IO_FAILED);
			return iRet;
		}
		
		if(gCommandBuffer.length != byteWritten)
		{
			iRet.setValue(IddkResult.IDDK_DEVICE_IO_DATA_INVALID);
		}
		
		return iRet;
	}
	
	public IddkResult readStatus(short fwCommand, int expectedBlkSize, int deviceHandle)
	{
		IddkResult iRet = new IddkResult();
		int byteRead = 0;
		
		// The status must arrive whole: any count other than gStatusBuffer.length is rejected
		// before it is parsed.
		byteRead = mUsbController.read(gStatusBuffer, deviceHandle);
		if (byteRead < 0) {
			iRet.setValue(IddkResult.IDDK_DEVICE_IO_FAILED);
			return iRet;
		}
		
		if(byteRead != gStatusBuffer.length)
		{
			iRet.setValue(IddkResult.IDDK_DEVICE_IO_DATA_INVALID);
			return iRet;
		}
		FirmwareData.fillDataFromUsbDataObject(gStatusBlkPtr, gStatusBuffer);
		
		// The firmware echoes the command code, so a status for any other command is rejected.
		if (gStatusBlkPtr.bCommandCode != fwCommand) {
			iRet.setValue(IddkResult.IDDK_DEVICE_IO_DATA_INVALID);
			return iRet;
		}
		
		iRet.setValue(gStatusBlkPtr.bResultCode);
		
		// Only success and the two unqualified-frame codes are checked, and the reported payload
		// must cover expectedBlkSize. With expectedBlkSize 0 this passes unless the remainder is
		// negative. Any other firmware code is returned unchecked.
		if ((iRet.getValue() == 0 ||
				iRet.getValue() == IddkResult.IDDK_SE_LEFT_FRAME_UNQUALIFIED ||
				iRet.getValue() == IddkResult.IDDK_SE_RIGHT_FRAME_UNQUALIFIED) &&
				(gStatusBlkPtr.blkHeader.iLength - FirmwareData.COMDBLK.SIZE + FirmwareData.COMMAND_BLK_SIZE < expectedBlkSize)) {
			iRet.setValue(IddkResult.IDDK_DEVICE_IO_DATA_INVALID);
		}
		
		return iRet;
	}
	
	/**
	 * Synchronized so that whole exchanges on the shared blocks and buffers can't interleave; the
	 * reply payload stays in gStatusBlkPtr.
	 */
	public synchronized IddkResult executeSimple(short fwCommand, int cmdBlkSize, int retBlkSize, int deviceHandle)
	{
		IddkResult iRet = new IddkResult();
		
		iRet = sendCommand(fwCommand, cmdBlkSize, deviceHandle);
		if (iRet.getValue() != 0) return iRet;
		
		iRet = readStatus(fwCommand, retBlkSize, deviceHandle);
		if (iRet.getValue() != 0) return iRet;
		return iRet;
	}
	
	/**
	 * The first status, checked with expected size 0, must be 0 before inputData is written. A
	 * second status then carries the real result. Only a negative write count counts as failure.
	 */
	public synchronized IddkResult executeWithInput(short fwCommand, int cmdBlkSize, int retBlkSize, UsbDataObject inputData, int deviceHandle)
	{
		IddkResult iRet = new IddkResult();
		
		iRet = sendCommand(fwCommand, cmdBlkSize, deviceHandle);
		if (iRet.getValue() != 0) return iRet;
		
		iRet = readStatus(fwCommand, 0, deviceHandle);
		if (iRet.getValue() != 0) return iRet;
		
		if (mUsbController.write(inputData, deviceHandle) < 0)
		{
			iRet.setValue(IddkResult.IDDK_DEVICE_IO_FAILED);
			return iRet;
		}
		
		iRet = readStatus(fwCommand, retBlkSize, deviceHandle);
		if (iRet.getValue() != 0) return iRet;
		
		return iRet;
	}
	
	public synchronized IddkResult executeWithOutput(short fwCommand, int cmdBlkSize, int retBlkSize, UsbDataObject outputData, int deviceHandle)
	{
		IddkResult iRet = new IddkResult();
		iRet = sendCommand(fwCommand, cmdBlkSize, deviceHandle);
		if (iRet.getValue() != 0) return iRet;
		
		iRet = readStatus(fwCommand, retBlkSize, deviceHandle);
		// Unqualified-frame codes fall through, so their output is still read and that code is
		// returned.
		if ((iRet.getValue() != 0) &&
				(iRet.getValue() != IddkResult.IDDK_SE_LEFT_FRAME_UNQUALIFIED) &&
				(iRet.getValue() != IddkResult.IDDK_SE_RIGHT_FRAME_UNQUALIFIED)) return iRet;
		
		// The first four payload bytes, little-endian, overwrite outputData.length; for example,
		// bytes 00 10 00 00 give 4096. A length of 0 or less skips the read.
		ByteBuffer byteBuffer = ByteBuffer.wrap(gStatusBlkPtr.CommandBlk);
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		outputData.length = byteBuffer.getInt();
		
		if (outputData.length > 0)
		{
			if (mUsbController.read(outputData, deviceHandle) < 0) {
				iRet.setValue(IddkResult.IDDK_DEVICE_IO_FAILED);
				return iRet;
			}
		}
		
		return iRet;
	}
	
	public synchronized IddkResult executeWithInputOutput(short fwCommand, int cmdBlkSize, int retBlkSize, UsbDataObject inputData, UsbDataObject outputData, int deviceHandle)
	{
		IddkResult iRet = new IddkResult();
		
		iRet = sendCommand(fwCommand, cmdBlkSize, deviceHandle);
		if (iRet.getValue() != 0) return iRet;
		
		// With no input, the go-ahead status and the write are skipped, and the flow goes straight
		// to the final status as in executeWithOutput.
		if (inputData.length > 0)
		{
			iRet = readStatus(fwCommand, 0, deviceHandle);
			if (iRet.getValue() != 0) return iRet;
			
			if (mUsbController.write(inputData, deviceHandle) < 0)
			{
				iRet.setValue(IddkResult.IDDK_DEVICE_IO_FAILED);
				return iRet;
			}
			
			iRet = readStatus(fwCommand, retBlkSize, deviceHandle);
		}
		else
		{
			iRet = readStatus(fwCommand, retBlkSize, deviceHandle);
		}
		
		if ((iRet.getValue() != 0) &&
				(iRet.getValue() != IddkResult.IDDK_SE_LEFT_FRAME_UNQUALIFIED) &&
				(iRet.getValue() != IddkResult.IDDK_SE_RIGHT_FRAME_UNQUALIFIED)) return iRet;
		
		ByteBuffer byteBuffer = ByteBuffer.wrap(gStatusBlkPtr.CommandBlk);
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		outputData.length = byteBuffer.getInt();
		
		if (outputData.length > 0)
		{
			if (mUsbController.read(outputData, deviceHandle) < 0) {
				iRet.setValue(IddkResult.IDDK_DEVICE_IO_FAILED);
				return iRet;
			}
		}
		
		return iRet;
	}
	
	public int gFirmwareVersion = 0x0000;
	public void setFirmwareVersion(int fwVer)
	{
		gFirmwareVersion = fwVer;
	}
}
