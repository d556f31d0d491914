/*
 * Holds one of two capture modes in the inherited value field, with time-based as the default.
 */
package com.evbefen.iddk.android;

public final class IddkCaptureMode extends IddkValue {
	public static final int IDDK_TIMEBASED = 1;
	public static final int IDDK_FRAMEBASED = 2;
	
	private int[] usableIndex = {IDDK_TIMEBASED, IDDK_FRAMEBASED};
	private static final long serialVersionUID = 1360826667806852923L;

	public IddkCaptureMode(int value) {
		try {
			// If isIndexUsable rejects a value outside usableIndex, the exception is only printed
			// and value keeps whatever IddkValue gave it.
			isIndexUsable(usableIndex, value, "IddkCaptureMode invalid value !");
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
			// A rejected value is only printed, so the previous mode stays.
			isIndexUsable(usableIndex, value, "IddkCaptureMode invalid value !");
			this.value = value;
		}
		catch(IddkException ex){			
			ex.printStackTrace();
		}
	}
	
	public IddkCaptureMode() {
		value = IDDK_TIMEBASED;
	}

	@Override
	public String toString()
	{
		String result = "";
		switch(value)
		{
			case IDDK_TIMEBASED:
				result = "IDDK_TIMEBASED";
				break;
			case IDDK_FRAMEBASED:
				result = "IDDK_FRAMEBASED";
				break;
			default:
				result = "Invalid value";
				break;	
		}
		
		return result;
	}
}
