package com.evbefen.iddk.standard;

/**
 * This type defines the value of the Capture Mode parameter.
 * This determines whether the system is to capture images based on the
 * time elapse criterion or based on the number of frames
 */
public final class IddkCaptureMode extends IddkValue
{
    /**
     * Only the values listed here pass isIndexUsable, so a new capture mode constant must also be
     * added to this array.
     */
    private int[] usableIndex = {1, 2};    /**
     * Capture based on the elapsed time
     */
    public static final int IDDK_TIMEBASED =  1;
    
    /**
     * Capture based on the number of frames
     */
    public static final int IDDK_FRAMEBASED = 2; //when the number of frames captured is satisfied
    
        
    /**
     * A constructor to construct IddkCaptureMode corresponding to 
     * the Capture Mode parameter.
     * 
     * @param value : A value of the Capture Mode parameter.
     */    
    public IddkCaptureMode(int value)
    {
        // On an invalid value isIndexUsable throws, the exception is only printed, and value keeps
        // whatever IddkValue initialised it to rather than a capture mode.
        try
        {
            isIndexUsable(usableIndex, value, "IddkCaptureMode invalid value !");
            this.value = value;
        }
        catch (IddkException e)
        {
            e.printStackTrace();
        }
        
    }
    
    /**
     * A method to set the value of the IddkCaptureMode. 
     * 
     * @param value : A value of Capture Mode parameter.
     */    
    public void setValue(int value)
    {
        try
        {
            // A rejected value leaves the previous value in place; the caller gets no signal
            // beyond the printed stack trace.
            isIndexUsable(usableIndex, value, "IddkCaptureMode invalid value !");
            this.value = value;
        }
        catch (IddkException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * The no-argument form defaults to time-based capture without going through validation.
     */
    public IddkCaptureMode()
    {
        this.value = IddkCaptureMode.IDDK_TIMEBASED;
    }
    
    public String toString()
    {
        String result;
        switch (this.value)
        {
            case IDDK_TIMEBASED:
                result = "IDDK_TIMEBASED";
                break;
            case IDDK_FRAMEBASED:
                result = "IDDK_FRAMEBASED";
                break;
            // Reached when validation failed in the constructor and value was never set to a
            // listed mode.
            default:
                result = "Invalid value";
                break;
        }
        
        return result;
    }

    private static final long serialVersionUID = 1360826667806852923L;
}
