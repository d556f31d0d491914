package com.evbefen.iddk.android;

/**
 *  Class IddkLedId<br>
 *  <p>IddkLed constants define the possible values for a LED identifier<p>
 */
public class IddkLedId extends IddkValue
{
    private static final long serialVersionUID = 5642263052667869888L;

    /** IDDK_LED_GREEN: value to access the <b>green</b> LED */
    public static final int IDDK_LED_GREEN  = 3;

    /** IDDK_LED_RED   : value to access the <b>red</b> LED */
    public static final int IDDK_LED_RED    = 4;

    /** IDDK_LED_ORANGE : value to access the <b>orange</b> LED */
    public static final int IDDK_LED_ORANGE = 6;

    /** IDDK_LED_BLUE : value to access the <b>blue</b> LED */
    public static final int IDDK_LED_BLUE = 0xa;

    /**
     * The LED codes are not contiguous: 5 and 7 to 9 are rejected.
     */
    private int[] usableIndex = {IDDK_LED_GREEN,
                                 IDDK_LED_RED,
                                 IDDK_LED_ORANGE,
                                 IDDK_LED_BLUE
                                 };

    /**
     * An unlisted LED id prints a stack trace and leaves the superclass default in place.
     */
    public IddkLedId(int value)
    {
        try
        {
            isIndexUsable(this.usableIndex, value, "IddkLedId invalid value !");
            this.value = value;
        }
        catch (IddkException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * The default is green, since 0 is not a valid LED id.
     */
    public IddkLedId()
    {
        super();
        this.value = IDDK_LED_GREEN;
    }

    /**
     * An unlisted id leaves the current LED unchanged.
     */
    public void setValue(int value)
    {
    	try
    	{
    		isIndexUsable(this.usableIndex, value, "IddkLedId invalid value !");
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
            case IDDK_LED_GREEN:
                s = "IDDK_LED_GREEN";
                break;
            case IDDK_LED_RED:
                s = "IDDK_LED_RED";
                break;
            case IDDK_LED_ORANGE:
                s = "IDDK_LED_ORANGE";
                break;
            case IDDK_LED_BLUE:
                s = "IDDK_LED_BLUE";
                break;
            default:
                s = "Invalid value";
                break;
        }
        
        return s;
    }
}
