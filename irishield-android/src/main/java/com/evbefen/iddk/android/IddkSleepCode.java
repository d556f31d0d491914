package com.evbefen.iddk.android;

/**
 * Power-management code that isIndexUsable limits to the three values in usableIndex. The values
 * are single bits: 1, 2 and 4.
 */
public class IddkSleepCode extends IddkValue {

	private static final long serialVersionUID = -5085288565645706092L;

	
	/*------------ */
	/* Sleep Code */
	/*------------ */
	public final static int IDDK_PM_STANDBY			= 0x00000001;
	public final static int IDDK_PM_SLEEP			= 0x00000002;
	public final static int IDDK_PM_DEEPSLEEP		= 0x00000004;
	
	/**
	 * Whitelist checked by the constructor and setValue. A new sleep code must be added here and
	 * to toString(), or it will be turned down.
	 */
	private int[] usableIndex = new int[] { 
			IDDK_PM_STANDBY, 
			IDDK_PM_SLEEP, 
			IDDK_PM_DEEPSLEEP 
			};
	

	/**
	 * When isIndexUsable throws, the value is not stored and the caller gets an
	 * IllegalArgumentException.
	 */
	public IddkSleepCode(int value) {
		try {
			// check that value is one of usableIndex
			isIndexUsable(
				this.usableIndex, 
				value, 
				"IddkSleepCode invalid value !");
			
			super.value = value;
		}
		catch (IddkException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}
	
	@Override
	public void setValue(int value) {
		// Same check as the constructor. On a rejected value the earlier value stays in place and
		// IllegalArgumentException is thrown to the caller.
		try {
			// check that value is one of usableIndex
			isIndexUsable(
				this.usableIndex, 
				value, 
				"IddkSleepCode invalid value !");
			
			super.value = value;
		}
		catch (IddkException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	/**
	 * The default is IDDK_PM_STANDBY, so a new object always holds a listed value.
	 */
	public IddkSleepCode() {
		super.value = IDDK_PM_STANDBY;
	}
	
	
	@Override
	public String toString() {
	    final String result;
	    switch (value) {
	        case IDDK_PM_STANDBY: result = "IDDK_PM_STANDBY";
	            break;
	        case IDDK_PM_SLEEP: result = "IDDK_PM_SLEEP";
	            break;
	        case IDDK_PM_DEEPSLEEP: result = "IDDK_PM_DEEPSLEEP";
        		break;
	        default: result = "Invalid value";
    	};
    	return result;
	}
}
