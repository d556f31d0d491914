/*
 * Holds one of two capture operation modes in the inherited value field, starting at plain auto
 * capture.
 */
package com.evbefen.iddk.android;

public class IddkCaptureOperationMode extends IddkValue {
	public static final int IDDK_AUTO_CAPTURE = 1;
	public static final int IDDK_OPERATOR_INITIATED_AUTO_CAPTURE = 2;
	
	private int[] usableIndex = {IDDK_AUTO_CAPTURE, IDDK_OPERATOR_INITIATED_AUTO_CAPTURE};
	private static final long serialVersionUID = 1360826667806852924L;

	public IddkCaptureOperationMode(int value) {
		try {
			// A value outside usableIndex makes isIndexUsable throw; it is printed and value is
			// not assigned.
			isIndexUsable(usableIndex, value, "IddkCaptureOperationMode invalid value !");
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
			// A rejected value is only printed and the previous mode stays, so callers get no sign
			// of failure.
			isIndexUsable(usableIndex, value, "IddkCaptureOperationMode invalid value !");
			this.value = value;
		}
		catch(IddkException ex){			
			ex.printStackTrace();
		}
	}
	
	public IddkCaptureOperationMode() {
		value = IDDK_AUTO_CAPTURE;
	}

	@Override
	public String toString()
	{
		String result = "";
		switch(value)
		{
			case IDDK_AUTO_CAPTURE:
				result = "IDDK_AUTO_CAPTURE";
				break;
			case IDDK_OPERATOR_INITIATED_AUTO_CAPTURE:
				result = "IDDK_OPERATOR_INITIATED_AUTO_CAPTURE";
				break;
			default:
				result = "Invalid value";
				break;	
		}
		
		return result;
	}
}
