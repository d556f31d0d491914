/*
 * Holds the communication standard, USB or UART, in the inherited value field, with USB as the
 * default.
 */
package com.evbefen.iddk.android;

public class IddkCommStd extends IddkValue {
	
	public static final int IDDK_COMM_USB = 0x01;
	public static final int IDDK_COMM_UART = 0x02;
	
	private int[] usableIndex = {IDDK_COMM_USB, IDDK_COMM_UART};
	private static final long serialVersionUID = 1360826667806852922L;

	public IddkCommStd(int value) {
		try {
			isIndexUsable(usableIndex, value, "IddkCommStd invalid value !");
			this.value = value;
		}
		catch(IddkException ex){			
			ex.printStackTrace();
		}
	}
	
	@Override
	public void setValue(int value)
	{
		try {
			// A code outside usableIndex is printed and ignored, so the previous standard stays.
			isIndexUsable(usableIndex, value, "IddkCommStd invalid value !");
			this.value = value;
		}
		catch(IddkException ex){			
			ex.printStackTrace();
		}
	}
	
	public IddkCommStd() {
		value = IDDK_COMM_USB;
	}

	@Override
	public String toString()
	{
		String result = "";
		switch(value)
		{
			case IDDK_COMM_USB:
				result = "IDDK_COMM_USB";
				break;
			case IDDK_COMM_UART:
				result = "IDDK_COMM_UART";
				break;
			default:
				result = "Invalid value";
				break;	
		}
		
		return result;
	}
}
