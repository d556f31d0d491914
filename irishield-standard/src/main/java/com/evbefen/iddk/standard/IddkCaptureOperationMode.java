package com.evbefen.iddk.standard;

/**
 * This specifies the type of the capture flow.
 *
 */
public class IddkCaptureOperationMode extends IddkValue
{
    /**
     * Values outside this array are refused by isIndexUsable; keep it in step with the constants
     * below.
     */
    private int[] usableIndex = {1, 2}; 
    
    /**
     * Automatic capture
     */
    public static final int IDDK_AUTO_CAPTURE =  1;
    
    /**
     * Automatic capture initiated by the operator
     */
    public static final int IDDK_OPERATOR_INITIATED_AUTO_CAPTURE = 2; 
        
    /**
     * A constructor to construct IddkCaptureOperationMode object corresponding to 
     * the value of the Capture Operation Mode parameter.
     * 
     * @param value : A value of the Capture Operation Mode corresponding to the type of the capture flow.
     */    
    public IddkCaptureOperationMode(int value)
    {        
        
        // If validation throws, the exception is printed and swallowed, so value is left
        // unassigned by this constructor.
        try
        {
            isIndexUsable(usableIndex, value, "IddkCaptureOperationMode invalid value !");
            this.value = value;
        }
        catch (IddkException e)
        {
            e.printStackTrace();
        }
    }
    
    public void setValue(int value)
    {        
        
        // An invalid value is printed and ignored, leaving the current operation mode unchanged.
        try
        {
            isIndexUsable(usableIndex, value, "IddkCaptureOperationMode invalid value !");
            this.value = value;
        }
        catch (IddkException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Defaults to automatic capture.
     */
    public IddkCaptureOperationMode()
    {
        this.value = IddkCaptureOperationMode.IDDK_AUTO_CAPTURE;
    }
    
    public String toString()
    {
        String result;
        switch (this.value)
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

    private static final long serialVersionUID = 1360826667806852924L;
}
