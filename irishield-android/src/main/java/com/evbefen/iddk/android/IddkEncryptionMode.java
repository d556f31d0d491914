/*
 * Wraps an encryption-mode integer, accepts only the values listed in usableIndex, and turns the
 * stored value into its constant name for display.
 */
package com.evbefen.iddk.android;

public class IddkEncryptionMode extends IddkValue {
	
	/**
	 * IDDK encryption mode
	 */
	public static final int IDDK_ENCRYPTION_NONE = 0x00;
	public static final int IDDK_ENCRYPTION_FORCE = 0x01;
	
	/**
	 * Lists the accepted values; a new mode has to be added here to pass the check and to toString
	 * to get a name.
	 */
	private int[] usableIndex = {0x00, 0x01};	
	private static final long serialVersionUID = 6636758462265052515L;
	public IddkEncryptionMode() {		
		super();
		value = IDDK_ENCRYPTION_NONE;
	}
	public IddkEncryptionMode(int encryptionMode)
	{
		super();
		try { 
			// If the check throws IddkException, the assignment is skipped and only a stack trace
			// is printed, so the caller gets no error and value keeps its earlier content.
			isIndexUsable(usableIndex, encryptionMode, "IddkEncryptionMode invalid value !");
			value = encryptionMode;						
		}catch (IddkException e) {
			e.printStackTrace();
		}				
	}
	
	public void setEncryptionMode(int encryptionMode)
	{
		try { 
			isIndexUsable(usableIndex, encryptionMode, "IddkEncryptionMode invalid value !");	
			value = encryptionMode;						
		}catch (IddkException e) {
			e.printStackTrace();
		}		
	}
	
	@Override
	public String toString()
	{
		String encryptionMode = "";
		switch(value)
		{
			case IDDK_ENCRYPTION_NONE: 
			{
				encryptionMode = "IDDK_ENCRYPTION_NONE";
			} break;
			
			case IDDK_ENCRYPTION_FORCE: 
			{
				encryptionMode = "IDDK_ENCRYPTION_FORCE";
			} break;
			
			default:
			{
				encryptionMode = "Invalid Encryption Mode";
			} break;
		}		
		return encryptionMode;
	}

}
