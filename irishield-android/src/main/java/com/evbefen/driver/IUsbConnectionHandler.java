/*
 * Declares three no-argument callback methods for an implementer to supply; none returns a value.
 */
package com.evbefen.driver;

public interface IUsbConnectionHandler 
{
	public void onUsbStopped();
	public void onErrorLooperRunningAlready();
	public void onDeviceNotFound();
}
