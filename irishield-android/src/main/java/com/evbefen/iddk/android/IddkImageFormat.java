/*
 * Wraps an image format code as an IddkValue, limits it to six listed codes, and maps each one
 * back to its constant name in toString. The value constructor and setValue both check the code
 * through isIndexUsable. On IddkException they print the trace and skip the assignment.
 */
package com.evbefen.iddk.android;

/**
 *  Class IddkImageFormat<br>
 *  IddkImageFormat constants define the format of iris image<br> 
 *  
 */

public class IddkImageFormat extends IddkValue
{
    public static final int IDDK_IFORMAT_MONO_RAW     = 0x02;

    public static final int IDDK_IFORMAT_MONO_JPEG    = 0x06;
	
    public static final int IDDK_IFORMAT_MONO_JPEG2000= 0x0a;

    public static final int IDDK_IFORMAT_MONO_PNG     = 0x0e;

    public static final int IDDK_IFORMAT_EVBEFEN_RAW  = 0x82;

    public static final int IDDK_IFORMAT_EVBEFEN_JPEG2000 = 0x8a;

    /**
     * The accepted codes are spread out rather than forming a 0..n range, so membership is checked
     * against this explicit list. A new format constant must be added here and also as a toString
     * case.
     */
    private int[] usableIndex = {IDDK_IFORMAT_MONO_RAW,
								 IDDK_IFORMAT_MONO_JPEG,
								 IDDK_IFORMAT_MONO_JPEG2000,
								 IDDK_IFORMAT_MONO_PNG,
								 IDDK_IFORMAT_EVBEFEN_RAW,
								 IDDK_IFORMAT_EVBEFEN_JPEG2000};
    
    private static final long serialVersionUID = 1360826667806852929L;

    public IddkImageFormat(int value)
    {
        try
        {
            isIndexUsable(this.usableIndex, value, "IddkImageFormat invalid value !");
            this.value = value;
        }
        catch (IddkException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * The no-argument form skips the check and starts at IDDK_IFORMAT_MONO_RAW, which is the same
     * default that IddkImage's no-argument constructor uses.
     */
    public IddkImageFormat()
    {
        super();
        this.value = IDDK_IFORMAT_MONO_RAW;
    }

    
    public void setValue(int value)
    {
    	try
    	{
    		isIndexUsable(this.usableIndex, value, "IddkImageFormat invalid value !");
    		this.value = value;
    	}
        catch (IddkException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Any value that matches none of the six cases, for example 0x04, returns "Invalid value".
     */
    public String toString()
    {
    	String s;
        switch (this.value)
        {
            case IDDK_IFORMAT_MONO_RAW:
                s = "IDDK_IFORMAT_MONO_RAW";
                break;
            case IDDK_IFORMAT_MONO_JPEG:
                s = "IDDK_IFORMAT_MONO_JPEG";
                break;
            case IDDK_IFORMAT_MONO_JPEG2000:
                s = "IDDK_IFORMAT_MONO_JPEG2000";
                break;
            case IDDK_IFORMAT_MONO_PNG:
                s = "IDDK_IFORMAT_MONO_PNG";
                break;
            case IDDK_IFORMAT_EVBEFEN_RAW:
                s = "IDDK_IFORMAT_EVBEFEN_RAW";
                break;
            case IDDK_IFORMAT_EVBEFEN_JPEG2000:
                s = "IDDK_IFORMAT_EVBEFEN_JPEG2000";
                break;
            default:
                s = "Invalid value";
                break;
        }
        
        return s;
    }

}
