/*
 * Wraps an ISO revision code as an IddkValue, checking it against the three listed codes, with
 * IDDK_IISO_UNKNOWN as the no-argument default.
 */
package com.evbefen.iddk.android;

/**
 *  Class IddkIsoRevision<br>
 *  IddkIsoRevision constants define the available ISO revision<br>
  */

public class IddkIsoRevision extends IddkValue
{
    public static final int IDDK_IISO_UNKNOWN = 0x0;

    public static final int IDDK_IISO_2005    = 0x1;

    public static final int IDDK_IISO_2011    = 0x2;

    /**
     * Must stay in step with the constants and the toString cases, since both the constructor and
     * setValue pass this list to isIndexUsable.
     */
    private int[] usableIndex = {IDDK_IISO_UNKNOWN,
                                 IDDK_IISO_2005,
                                 IDDK_IISO_2011};
    private static final long serialVersionUID = 1360826667806852927L;

    public IddkIsoRevision(int value)
    {
        try
        {
            isIndexUsable(this.usableIndex, value, "IddkIsoRevision invalid value !");
            this.value = value;
        }
        catch (IddkException e)
        {
            e.printStackTrace();
        }
    }

    public IddkIsoRevision()
    {
        super();
        this.value = IDDK_IISO_UNKNOWN;
    }

    /**
     * If the check fails, the earlier value stays in place, because the assignment follows the
     * check inside the same try block; the failure only appears as a printed stack trace.
     */
    public void setValue(int value)
    {
    	try
    	{
    		isIndexUsable(this.usableIndex, value, "IddkIsoRevision invalid value !");
    		this.value = value;
    	}
        catch (IddkException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns the constant's name, so value 0x2 gives "IDDK_IISO_2011"; any other code gives
     * "Invalid value".
     */
    public String toString()
    {
    	String s;
        switch (this.value)
        {
            case IDDK_IISO_UNKNOWN:
                s = "IDDK_IISO_UNKNOWN";
                break;
            case IDDK_IISO_2005:
                s = "IDDK_IISO_2005";
                break;
            case IDDK_IISO_2011:
                s = "IDDK_IISO_2011";
                break;
            default:
                s = "Invalid value";
                break;
        }
        
        return s;
    }
}
