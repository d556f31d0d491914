package com.evbefen.iddk.android;

/**
 *  Class IddkImageKind<br>
 *  IddkImageKind constants define the type of image <br>
 *  Each iris image has its kind<br>
 */

public class IddkImageKind extends IddkValue
{
    /** IDDK_IKIND_UNKNOWN image kind: unknown */
    public static final int IDDK_IKIND_UNKNOWN = 0x0;

    /** IDDK_IKIND_K1 image kind: K1 iris image */
    public static final int IDDK_IKIND_K1      = 0x1;

    /** IDDK_IKIND_K2 image kind: K2 iris image */
    public static final int IDDK_IKIND_K2      = 0x2;

    /** IDDK_IKIND_K3 image kind: K3 iris image */
    public static final int IDDK_IKIND_K3      = 0x3;

    /** IDDK_IKIND_K7 image kind: K7 iris image */
    public static final int IDDK_IKIND_K7      = 0x7;

    /** IDDK_IKIND_K7_1_5 image kind: K7 1.5 iris image */
    public static final int IDDK_IKIND_K7_1_5	= 0x1007;

    /** IDDK_IKIND_K7_2_5 image kind: K7 2.5 iris image */
    public static final int IDDK_IKIND_K7_2_5	= 0x1008;

    /** IDDK_IKIND_K7_3_5 image kind: K7 3.5 iris image */
    public static final int IDDK_IKIND_K7_3_5	= 0x1009;

    /** IDDK_IKIND_K7_5_0 image kind: K7 5.0 iris image */
    public static final int IDDK_IKIND_K7_5_0	= 0x100a;

    /** IDDK_IKIND_K7_2_0 image kind: K7 2.0 iris image */
    public static final int IDDK_IKIND_K7_2_0	= 0x100b;

    /** IDDK_IKIND_K7_7_0 image kind: K7 7.0 iris image */
    public static final int IDDK_IKIND_K7_7_0	= 0x100c;

    /** IDDK_IKIND_K7_10_0 image kind: K7 10.0 iris image */
    public static final int IDDK_IKIND_K7_10_0	= 0x100d;

    /**
     * Kind codes from 0x1007 to 0x100d are a separate block after 0x7; 0x4 to 0x6 are absent and
     * rejected.
     */
    private int[] usableIndex = {IDDK_IKIND_UNKNOWN, 
    							 IDDK_IKIND_K1, 
    							 IDDK_IKIND_K2, 
    							 IDDK_IKIND_K3,
    							 IDDK_IKIND_K7,
    							 IDDK_IKIND_K7_1_5,
    							 IDDK_IKIND_K7_2_5,
    							 IDDK_IKIND_K7_3_5,
    							 IDDK_IKIND_K7_5_0,
    							 IDDK_IKIND_K7_2_0,
    							 IDDK_IKIND_K7_7_0,
    							 IDDK_IKIND_K7_10_0};
    
    
    private static final long serialVersionUID = 1360826667806852928L;

    /**
     * An unlisted kind is caught and printed, not thrown, so the object keeps whatever value
     * IddkValue gives it and callers cannot detect the failure.
     */
    public IddkImageKind(int value)
    {
        try
        {
            isIndexUsable(this.usableIndex, value, "IddkImageKind invalid value !");
            this.value = value;
        }
        catch (IddkException e)
        {
           e.printStackTrace();
        }
    }
    
    public IddkImageKind()
    {
        super();
        this.value = IDDK_IKIND_UNKNOWN;
    }

    
    /**
     * An unlisted kind leaves the current kind unchanged; the only sign is the printed stack
     * trace.
     */
    public void setValue(int value)
    {
    	try
    	{
    		isIndexUsable(this.usableIndex, value, "IddkImageKind invalid value !");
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
        // Every listed kind has its own case; a value added to usableIndex without a case here
        // prints as "Invalid value".
        switch (this.value)
        {
            case IDDK_IKIND_UNKNOWN:
                s = "IDDK_IKIND_UNKNOWN";
                break;
            case IDDK_IKIND_K1:
                s = "IDDK_IKIND_K1";
                break;
            case IDDK_IKIND_K2:
                s = "IDDK_IKIND_K2";
                break;
            case IDDK_IKIND_K3:
                s = "IDDK_IKIND_K3";
                break;
            case IDDK_IKIND_K7:
                s = "IDDK_IKIND_K7";
                break;
            case IDDK_IKIND_K7_1_5:
                s = "IDDK_IKIND_K7_1_5";
                break;
            case IDDK_IKIND_K7_2_5:
                s = "IDDK_IKIND_K7_2_5";
                break;
            case IDDK_IKIND_K7_3_5:
                s = "IDDK_IKIND_K7_3_5";
                break;
            case IDDK_IKIND_K7_5_0:
                s = "IDDK_IKIND_K7_5_0";
                break;
            case IDDK_IKIND_K7_2_0:
                s = "IDDK_IKIND_K7_2_0";
                break;
            case IDDK_IKIND_K7_7_0:
                s = "IDDK_IKIND_K7_7_0";
                break;
            case IDDK_IKIND_K7_10_0:
                s = "IDDK_IKIND_K7_10_0";
                break;
            default:
                s = "Invalid value";
                break;
        }
        
        return s;
    }
}
