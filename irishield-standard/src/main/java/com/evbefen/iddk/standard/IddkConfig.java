package com.evbefen.iddk.standard;

/**
 * A data structure used when initializing the IDDK library.
 * Each application is required to fill in the data structure with the
 * intended configuration
 */
public class IddkConfig
{
    private IddkCommStd commStd;        
    private boolean enableLog;          //If true, logging is enabled

    /** This parameter determines the baudrate of the UART connection.
     * It is only valid for the UART connection during the configuration
     *   */
    private int uartBaudrate;
    private boolean resetOnOpenDevice;
    private IddkFlowControl uartFlowControl;
    
    /**
     * Defaults: USB, logging off, no reset on open, baudrate 0 and the default flow control.
     */
    public IddkConfig()
    {
        enableLog = false;
        resetOnOpenDevice = false;
        uartBaudrate = 0;
        commStd = new IddkCommStd();
        uartFlowControl = new IddkFlowControl();
    }
    
    /**
     * Flow control is reset to its default and reset-on-open is off; use the five-argument form to
     * set them.
     */
    public IddkConfig(IddkCommStd commStd, boolean enableLog, int baudrate)
    {
        // The given IddkCommStd is stored by reference, so later changes to it by the caller show
        // here.
        this.commStd = commStd;
        this.enableLog = enableLog;
        this.uartBaudrate = baudrate;
        this.resetOnOpenDevice = false;
        this.uartFlowControl = new IddkFlowControl();
    }
    
    public IddkConfig(int commStd, boolean enableLog, int baudrate)
    {
        // An invalid commStd is only printed by IddkCommStd, leaving this config with an
        // unassigned connection value.
        this.commStd = new IddkCommStd(commStd);
        this.enableLog = enableLog;
        this.uartBaudrate = baudrate;
        this.resetOnOpenDevice = false;
        this.uartFlowControl = new IddkFlowControl();
    }
    
    public IddkConfig(IddkCommStd commStd, boolean enableLog, int baudrate,
                      boolean resetOnOpenDevice,
                      IddkFlowControl uartFlowControl)
    {
        this.commStd = commStd;
        this.enableLog = enableLog;
        this.uartBaudrate = baudrate;
        this.uartFlowControl = uartFlowControl;
        this.resetOnOpenDevice = resetOnOpenDevice;
    }
    
    public IddkConfig(int commStd, boolean enableLog, int baudrate,
                      boolean resetOnOpenDevice,
                      int uartFlowControl)
    {
        this.commStd = new IddkCommStd(commStd);
        this.enableLog = enableLog;
        this.uartBaudrate = baudrate;
        this.uartFlowControl = new IddkFlowControl(uartFlowControl);
        this.resetOnOpenDevice = resetOnOpenDevice;
    }
    
    /**
     * Updates the existing commStd object in place, so any holder of the object from getCommStd
     * sees the change; flow control and reset flag are left as they were.
     */
    public void setInitValues (int commStd, boolean enableLog, int baudrate)
    {
        this.commStd.setValue(commStd);
        this.enableLog = enableLog;
        this.uartBaudrate = baudrate;
    }
    
    public void setInitValues (int commStd, boolean enableLog, int baudrate,
                              boolean resetOnOpenDevice,
                              int uartFlowControl)
    {
        // Each setValue rejects invalid input silently, so a bad commStd or flow control value
        // keeps its old setting while the other fields are still overwritten.
        this.commStd.setValue(commStd);
        this.enableLog = enableLog;
        this.uartBaudrate = baudrate;
        this.uartFlowControl.setValue(uartFlowControl);
        this.resetOnOpenDevice = resetOnOpenDevice;
    }

    public IddkCommStd getCommStd() 
    {
        return commStd;
    }

    /**
     * Replaces the reference; a later setCommStd(int) will then change the object passed here.
     */
    public void setCommStd(IddkCommStd commStd) 
    {
        this.commStd = commStd;
    }
    
    /**
     * Fails with a NullPointerException if a null IddkCommStd was stored earlier.
     */
    public void setCommStd(int commStd) 
    {
        this.commStd.setValue(commStd);
    }

    public boolean isEnableLog() 
    {
        return enableLog;
    }

    public void setEnableLog(boolean enableLog) 
    {
        this.enableLog = enableLog;
    }
    
    /** 
     * set The uartBaudrate to determine the communication speed of the device. 
     *
     * @param uartBaudrate : the baudrate
     */
    public void setUartBaudrate(int uartBaudrate)
    {
        // Only used for UART connections; ignored for USB.
        this.uartBaudrate = uartBaudrate;
    }
    
    
    /** 
     * @return the Baudrate 
     */
    public int getUartBaudrate()
    {
        return uartBaudrate;
    }
    
    /** 
     * @return the configuration setting of "Reset on Open Device Flag"
     */
    public boolean isResetOnOpenDevice()
    {
        return resetOnOpenDevice;
    }
    
    /** 
     * set the configuration setting of "Reset on Open Device Flag" 
     * 
     * @param resetOnOpenDevice: true or false
     */
    public void setResetOnOpenDevice(boolean resetOnOpenDevice)
    {
        this.resetOnOpenDevice = resetOnOpenDevice;
    }
    
    
    /** 
     * @return the flow control value 
     */
    public IddkFlowControl getUartFlowControl()
    {
        // Returns the live object, not a copy; mutating it changes this config.
        return uartFlowControl;
    }
    
    /** 
     * set The Flow Control Setting to define the flow control value of the 
     * UART communication between the host and the device
     *
     * @param uartFlowControl: the flow control setting
     */
    public void setUartFlowControl(IddkFlowControl uartFlowControl)
    {
        this.uartFlowControl = uartFlowControl;
    }
    
    /** 
     * set The Flow Control Setting to define the flow control value of the 
     * UART communication between the host and the device
     *
     * @param uartFlowControl: the flow control value
     */
    public void setUartFlowControl(int uartFlowControl)
    {
        // Mutates the current flow control object, which may be shared with a caller that passed
        // it in.
        this.uartFlowControl.setValue(uartFlowControl);
    }
}
