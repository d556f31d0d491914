package com.evbefen.iddk.standard;

/**
 * This type defines the capture status.
 *
 */
public class IddkCaptureStatus extends IddkValue
{
    /**
     * Value 4 is absent on purpose from the accepted set, so a status of 4 is rejected even though
     * it falls between listed constants.
     */
    private int[] usableIndex = {0,1,2,3,5}; 
    
    /**
     * This means that the capture is idle.
     */
    public static final int IDDK_IDLE =  0;
    
    /**
     * This means that the device is ready for capture.
     */
    public static final int IDDK_READY = 1; 
    
    /**
     * This means that the image is captured and ready to retrieve.
     */
    public static final int IDDK_CAPTURING = 2; 
    
    /**
     * The user requirement is satisfied.
     */
    public static final int IDDK_COMPLETE = 3; 
    
    /**
     * Capture was aborted; note the value is 5, not 4.
     */
    public static final int IDDK_ABORT = 5; 
        
    /**
     * A constructor to construct IddkCaptureStatus object corresponding to 
     * the value of the capture status.
     * 
     * @param value : A value of the capture status.
     */    
    public IddkCaptureStatus(int value)
    {        
        
        // A status outside the accepted set is printed and dropped, and value stays as IddkValue
        // initialised it.
        try
        {
            isIndexUsable(usableIndex, value, "IddkCaptureStatus invalid value !");
            this.value = value;
        }
        catch (IddkException e)
        {
            e.printStackTrace();
        }
    }
    
    public void setValue(int value)
    {        
        
        // Invalid input leaves the previous status untouched.
        try
        {
            isIndexUsable(usableIndex, value, "IddkCaptureStatus invalid value !");
            this.value = value;
        }
        catch (IddkException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * A fresh status starts idle.
     */
    public IddkCaptureStatus()
    {
        this.value = IddkCaptureStatus.IDDK_IDLE;
    }
    
    public String toString()
    {
        String result;
        switch (this.value)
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
            // Covers 4 and any other value not listed, including an unvalidated default.
            default:
                result = "Invalid value";
                break;
        }
        
        return result;
    }

    private static final long serialVersionUID = 1360826667806852926L;
}
