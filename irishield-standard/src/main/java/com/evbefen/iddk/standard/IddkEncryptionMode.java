/*
 * Wraps an encryption mode code that may be 0 for none or 1 for forced, checking each new value
 * against usableIndex before storing it. It also turns the held value into its constant name for
 * display.
 */
package com.evbefen.iddk.standard;

/**
 * This defines the value of the IDDK_ENCRYPTION_MODE parameter that determines whether
 * the output of the SDK should be encrypted
 */
public class IddkEncryptionMode extends IddkValue
{
    private int[] usableIndex = {0, 1}; 

    /**No encryption*/
    public static final int IDDK_ENCRYPTION_NONE = 0;  
    
    /**Forced encryption*/
    public static final int IDDK_ENCRYPTION_FORCE = 1;
    
    public IddkEncryptionMode ()
    {
        this.value = IddkEncryptionMode.IDDK_ENCRYPTION_NONE;
    }
    
    public IddkEncryptionMode (int encryptMode)
    {
        try
        {
            // If isIndexUsable throws IddkException, the assignment below is skipped and the error
            // is only printed, so the constructor still returns an object without this value
            // stored.
            isIndexUsable(usableIndex, encryptMode, "IddkEncryptionMode invalid value !");
            this.value = encryptMode;
        }
        catch (IddkException e)
        {
            e.printStackTrace();
        }
    }
    
    public void setEncryptionMode(int encryptMode) {
        try
        {
            // On a rejected value, value keeps what it held before, for example
            // IDDK_ENCRYPTION_NONE for an object made with the no-argument constructor.
            isIndexUsable(usableIndex, encryptMode, "IddkEncryptionMode invalid value !");
            this.value = encryptMode;
        }
        catch (IddkException e)
        {
            e.printStackTrace();
        }
    }
    
    public String toString()
    {
        String result;
        switch (this.value)
        {
            case IDDK_ENCRYPTION_NONE:
                result = "IDDK_ENCRYPTION_NONE";
                break;
            case IDDK_ENCRYPTION_FORCE:
                result = "IDDK_ENCRYPTION_FORCE";
                break;
            default:
                result = "Invalid Encryption Mode";
                break;
        }
        
        return result;
    }

    private static final long serialVersionUID = 6636758462265052515L;
}
