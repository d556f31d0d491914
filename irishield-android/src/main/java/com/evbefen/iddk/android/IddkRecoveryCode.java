package com.evbefen.iddk.android;

/**
 * Class: IddkRecoveryCode <br>
 * IddkRecoveryCode constants define error recovery codes, a method that ask for recovery mechanism
 */
public class IddkRecoveryCode extends IddkValue
{
	/** IDDK_USB_CANCEL_IO: Attempt to cancel pending USB I/Os */
	public static final int IDDK_USB_CANCEL_IO = 0x0;
	/**	IDDK_USB_RESET_PIPES: Attempt to reset all endpoints */
	public static final int IDDK_USB_RESET_PIPES = 0x1;
	/**	IDDK_USB_RESET_PORT: Attempt to reset the USB port */
	public static final int IDDK_USB_RESET_PORT = 0x2;
	/**	IDDK_USB_CYCLE_PORT: Attempt to cycle the USB port */
	public static final int IDDK_USB_CYCLE_PORT = 0x3;
	/**	IDDK_SOFT_RESET: Attempt to soft reset the device */
	public static final int IDDK_SOFT_RESET = 0x4;

	/**
	 * The accepted codes are the contiguous range 0 to 4.
	 */
	private int[] usableIndex = { IDDK_USB_CANCEL_IO,
								  IDDK_USB_RESET_PIPES,
								  IDDK_USB_RESET_PORT,
								  IDDK_USB_CYCLE_PORT,
								  IDDK_SOFT_RESET
	                             };
	
	private static final long serialVersionUID = 1;
	
	/**
	 * An unlisted code prints a stack trace; the object keeps the superclass default.
	 */
	public IddkRecoveryCode(int value)
	{
		try
		{
			isIndexUsable(this.usableIndex, value, "IddkRecoveryCode invalid value !");
			this.value = value;
		}
		catch (IddkException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The default is IDDK_USB_CANCEL_IO, code 0.
	 */
	public IddkRecoveryCode()
	{
		super();
		this.value = IDDK_USB_CANCEL_IO;
	}
	
	/**
	 * An unlisted code leaves the current value unchanged.
	 */
	public void setValue(int value)
	{
    	try
    	{
    		isIndexUsable(this.usableIndex, value, "IddkRecoveryCode invalid value !");
    		this.value = value;
    	}
        catch (IddkException e)
        {
            e.printStackTrace();
        }
	}
	
	public String toString()
	{
    	String s;
		// A value that bypassed validation prints as "Invalid value".
		switch (this.value)
		{
			case IDDK_USB_CANCEL_IO:
				s = "IDDK_USB_CANCEL_IO";
				break;
			case IDDK_USB_RESET_PIPES:
				s = "IDDK_USB_RESET_PIPES";
				break;
			case IDDK_USB_RESET_PORT:
				s = "IDDK_USB_RESET_PORT";
				break;
			case IDDK_USB_CYCLE_PORT:
				s = "IDDK_USB_CYCLE_PORT";
				break;
			case IDDK_SOFT_RESET:
				s = "IDDK_SOFT_RESET";
				break;
			default:
				s = "Invalid value";
				break;
		}
		
		return s;
	}
}
