package com.evbefen.iddk.standard;

/**
 * A class that defines the value of the Connected Device parameter.
 * 
 */
public class IddkCommStd extends IddkValue
{
    /**
     * Only USB and UART are accepted; anything else is rejected by isIndexUsable.
     */
    private int[] usableIndex = {1,2}; 
    /**<Value corresponding to the USB connection*/
    public static final int IDDK_COMM_USB = 1;
    
    /**<Value corresponding to the UART connection*/
    public static final int IDDK_COMM_UART = 2;
        
    /**
     * A constructor to construct IddkCommStd corresponding to 
     * the value of the Connected Device parameter.
     * 
     * @param value : A value of the connected device parameter
     */    
    public IddkCommStd(int value)
    {
        // A rejected value is printed and swallowed, so construction still succeeds with value not
        // set here.
        try
        {
            isIndexUsable(usableIndex, value, "IddkCommStd invalid value !");
            this.value = value;
        }
        catch (IddkException e)
        {
            e.printStackTrace();
        }
    }
    
    public void setValue(int value)
    {
        // An invalid connection type keeps the current value.
        try
        {
            isIndexUsable(usableIndex, value, "IddkCommStd invalid value !");
            this.value = value;
        }
        catch (IddkException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Defaults to USB.
     */
    public IddkCommStd()
    {
        this.value = IddkCommStd.IDDK_COMM_USB;
    }
    
    public String toString()
    {
        String result;
        switch (this.value)
        {
            case IDDK_COMM_USB:
                result = "IDDK_COMM_USB";
                break;
            case IDDK_COMM_UART:
                result = "IDDK_COMM_UART";
                break;
            default:
                result = "Invalid value";
                break;
        }
        
        return result;
    }

    private static final long serialVersionUID = 1360826667806852922L;
}
