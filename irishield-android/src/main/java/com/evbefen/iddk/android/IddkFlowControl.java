/*
 * Holds one UART flow-control setting as an IddkValue, checking codes against the two constants in
 * usableIndex and naming them in toString.
 */
package com.evbefen.iddk.android;

public class IddkFlowControl extends IddkValue
{
    public static final int IDDK_UART_FC_NONE   = 0;

    public static final int IDDK_UART_FC_HW     = 1;


    /**
     * Field initializers run before any constructor body, so this list is already filled when the
     * constructor checks a value against it.
     */
    private int[] usableIndex = {IDDK_UART_FC_NONE,
                                 IDDK_UART_FC_HW};
    private static final long serialVersionUID = 5342450180095821426L;

    public IddkFlowControl(int value)
    {
        // When isIndexUsable throws IddkException, the assignment below is skipped and only a
        // stack trace is printed, so the caller never sees an error.
        try
        {
            isIndexUsable(this.usableIndex, value, "IddkFlowControl invalid value !");
            this.value = value;
        }
        catch (IddkException e)
        {
            e.printStackTrace();
        }
    }

    public IddkFlowControl()
    {
        super();
        this.value = IDDK_UART_FC_NONE;
    }

    public void setValue(int value)
    {
    	try
    	{
    		isIndexUsable(this.usableIndex, value, "IddkFlowControl invalid value !");
    		this.value = value;
    	}
        catch (IddkException e)
        {
            e.printStackTrace();
        }
    }


    public String toString()
    {
    	String s;
        switch (this.value)
        {
            case IDDK_UART_FC_NONE:
                s = "IDDK_UART_FC_NONE";
                break;
            case IDDK_UART_FC_HW:
                s = "IDDK_UART_FC_HW";
                break;
            default:
                s = "Invalid value";
                break;
        }
        
        return s;
    }
}
