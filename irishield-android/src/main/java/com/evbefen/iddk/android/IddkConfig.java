/*
 * Holds the settings for opening a device: the communication standard, logging, UART baud rate,
 * reset on open and UART flow control. Every constructor and every setInitValues overload sets
 * reset on open and flow control to false unless it takes them as arguments. The int-based setters
 * change the existing IddkCommStd in place rather than replacing it.
 */
package com.evbefen.iddk.android;

public class IddkConfig {
	public IddkConfig()
	{
		enableLog = false;
		uartBaudrate = 0;
		commStd = new IddkCommStd();
		resetOnOpenDevice = false;
		uartFlowControl = false;
	}
	
	public IddkConfig(IddkCommStd commStd, boolean enableLog, int uartBaudrate)
	{
		// Stores the caller's object itself, so a later setCommStd(int) or setInitValues on this
		// config also changes that caller's IddkCommStd.
		this.commStd = commStd;
		this.enableLog = enableLog;
		this.uartBaudrate = uartBaudrate;
		this.resetOnOpenDevice = false;
		this.uartFlowControl = false;
	}
	
	public IddkConfig(int commStd, boolean enableLog, int uartBaudrate)
	{
		this.commStd = new IddkCommStd(commStd);
		this.enableLog = enableLog;
		this.uartBaudrate = uartBaudrate;
		resetOnOpenDevice = false;
		uartFlowControl = false;
	}
	
	public IddkConfig(int commStd, boolean enableLog, int uartBaudrate, boolean resetOnOpenDevice, boolean uartFlowControl)
	{
		this.commStd = new IddkCommStd(commStd);
		this.enableLog = enableLog;
		this.uartBaudrate = uartBaudrate;
		this.resetOnOpenDevice = resetOnOpenDevice;
		this.uartFlowControl = uartFlowControl;
	}
	
	public void setInitValues(int commStd, boolean enableLog, int uartBaudrate)
	{
		// Changes the existing commStd in place; an invalid code is only printed inside
		// IddkCommStd, and the previous standard stays.
		this.commStd.setValue(commStd);
		this.enableLog = enableLog;
		this.uartBaudrate = uartBaudrate;
		resetOnOpenDevice = false;
		uartFlowControl = false;
	}
	
	public void setInitValues(int commStd, boolean enableLog, int uartBaudrate, boolean resetOnOpenDevice, boolean uartFlowControl)
	{
		this.commStd.setValue(commStd);
		this.enableLog = enableLog;
		this.uartBaudrate = uartBaudrate;
		this.resetOnOpenDevice = resetOnOpenDevice;
		this.uartFlowControl = uartFlowControl;
	}
	
	public IddkCommStd getCommStd() {
		return commStd;
	}
	public void setCommStd(IddkCommStd commStd) {
		this.commStd = commStd;
	}
	
	public void setCommStd(int commStd) {
		// Same in-place change as in setInitValues, so an invalid code leaves the standard
		// unchanged.
		this.commStd.setValue(commStd);
	}
	
	public boolean isEnableLog() {
		return enableLog;
	}
	public void setEnableLog(boolean enableLog) {
		this.enableLog = enableLog;
	}
	
	public void setUartBaudrate(int uartBaudrate)
	{
		this.uartBaudrate = uartBaudrate;
	}
	
	public int getUartBaudrate()
	{
		return uartBaudrate;
	}

	public boolean isResetOnOpenDevice() 
	{
		return resetOnOpenDevice;
	}

	public void setResetOnOpenDevice(boolean restOnOpenDevice) 
	{
		this.resetOnOpenDevice = restOnOpenDevice;
	}
	
	// UART only
	public boolean isUartFlowControl()
	{
		return this.uartFlowControl;
	}
	
	public void setUartFlowControl(boolean flowControl)
	{
		this.uartFlowControl = flowControl;
	}
	
	private IddkCommStd commStd;
	private int uartBaudrate;
	private boolean enableLog;
	
	private boolean resetOnOpenDevice;
	private boolean uartFlowControl = false;
}
