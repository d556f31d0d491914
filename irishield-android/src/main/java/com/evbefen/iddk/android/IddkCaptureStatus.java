/*
 * Holds one of five capture status codes in the inherited value field, starting at idle.
 */
package com.evbefen.iddk.android;

public class IddkCaptureStatus extends IddkValue {
	public static final int IDDK_IDLE = 0;
	public static final int IDDK_READY = 1;
	public static final int IDDK_CAPTURING = 2;
	public static final int IDDK_COMPLETE = 3;
	public static final int IDDK_ABORT = 5;
	
	/**
	 * The usable codes skip 4. So setValue(4) is rejected and leaves the previous status, and
	 * toString on any unlisted code gives "Invalid value".
	 */
	private int[] usableIndex = {IDDK_IDLE, IDDK_READY, IDDK_CAPTURING, IDDK_COMPLETE, IDDK_ABORT};
	private static final long serialVersionUID = 1360826667806852926L;

	public IddkCaptureStatus(int value) {
		try {
			isIndexUsable(usableIndex, value, "IddkCaptureStatus invalid value !");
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
			// A rejected value is only printed, so the status stays as it was.
			isIndexUsable(usableIndex, value, "IddkCaptureStatus invalid value !");
			this.value = value;
		}
		catch(IddkException ex){			
			ex.printStackTrace();
		}
	}
	
	public IddkCaptureStatus() {
		value = IDDK_IDLE;
	}

	@Override
	public String toString()
	{
		String result = "";
		switch(value)
		{
			case IDDK_IDLE:
				result = "IDDK_IDLE";
				break;
			case IDDK_READY:
				result = "IDDK_READY";
				break;
			case IDDK_CAPTURING:
				result = "IDDK_CAPTURING";
				break;
			case IDDK_COMPLETE:
				result = "IDDK_COMPLETE";
				break;
			case IDDK_ABORT:
				result = "IDDK_ABORT";
				break;
			default:
				result = "Invalid value";
				break;	
		}
		
		return result;
	}
}
