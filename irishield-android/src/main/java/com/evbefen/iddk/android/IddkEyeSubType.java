package com.evbefen.iddk.android;

/**
 *  Class IddkEyeSubType<br>
 *  IddkEyeSubType constants define the possible values for the <b>subtype</b><br>
 *  of an eye<br>
 */

public class IddkEyeSubType extends IddkValue
{
    /**
     *  IDDK_UNKNOWN_EYE: The subtype of the eye has not been set
     */
    public static final int IDDK_UNKNOWN_EYE = 0;

    /**
     *  IDDK_RIGHT_EYE: The subtype of the eye is the <b>right</b> eye
     */
    public static final int IDDK_RIGHT_EYE = 1;

    /**
     *  IDDK_LEFT_EYE: The subtype of the eye is the <b>left</b> eye
     */
    public static final int IDDK_LEFT_EYE = 2;

    /**
     *  IDDK_BOTH_EYE: The subtype of the eye is <b>both</b> eyes
     */
    public static final int IDDK_BOTH_EYE = 3;

    /**
     * The values accepted by the int constructor and setValue; a constant missing here is rejected
     * even though it is declared above.
     */
    private int[] usableIndex = {IDDK_UNKNOWN_EYE, IDDK_RIGHT_EYE, IDDK_LEFT_EYE, IDDK_BOTH_EYE};

    private static final long serialVersionUID = 1360826667806852930L;

    /**
     * When the value is not in usableIndex, the exception is caught and printed, so the object
     * keeps the value IddkValue gives it and the caller is not told.
     */
    public IddkEyeSubType(int value)
    {
        try
        {
            isIndexUsable(this.usableIndex, value, "IddkEyeSubtype invalid value !");
            this.value = value;
        }
        catch (IddkException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Constructs and initializes an {@code iddkEyeSubType} object initialized to IDDK_UNKNOWN_EYE
     * 
     * @see IDDK_UNKNOWN_EYE
     */
    public IddkEyeSubType()
    {
    	super();
    	this.value = IDDK_UNKNOWN_EYE;
    }

    /**
     * An unlisted value leaves the current value unchanged; the failure only appears as a printed
     * stack trace.
     */
    public void setValue(int value)
    {
    	try
    	{
    		isIndexUsable(this.usableIndex, value, "IddkEyeSubtype invalid value !");
    		this.value = value;
    	}
        catch (IddkException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Return a string representation of an {@code IddkEyeSubType}
     * 
     * @return A string representation of an {@code IddkEyeSubType}
     */
    public String toString()
    {
    	String s;
        // A value that slipped past validation, for example through the IddkValue superclass,
        // prints as "Invalid value".
        switch (this.value)
        {
            case IDDK_UNKNOWN_EYE:
                s = "IDDK_UNKNOWN_EYE";
                break;
            case IDDK_RIGHT_EYE:
                s = "IDDK_RIGHT_EYE";
                break;
            case IDDK_LEFT_EYE:
                s = "IDDK_LEFT_EYE";
                break;
            case IDDK_BOTH_EYE:
                s = "IDDK_BOTH_EYE";
                break;
            default:
                s = "Invalid value";
                break;
        }
        
        return s;
    }

}
