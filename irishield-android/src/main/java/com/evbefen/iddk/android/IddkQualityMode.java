/*
 * Wraps a quality-level code as an IddkValue, checking it against the three levels 0x01 to 0x03,
 * and starts at IDDK_QUALITY_NORMAL when built without an argument.
 */
package com.evbefen.iddk.android;

/**
 *  Class IddkQualityMode<br>
 *  IddkQualityMode constants define the iris image quality level to be set<br>
 */
public class IddkQualityMode extends IddkValue
{
	public static final int IDDK_QUALITY_NORMAL = 0x01;
	 
	public static final int IDDK_QUALITY_HIGH   = 0x02;

	public static final int IDDK_QUALITY_VERY_HIGH = 0x03;
	
	/**
	 * No constant here has the value zero, so the lowest listed level is IDDK_QUALITY_NORMAL.
	 */
	private int[] usableIndex = { IDDK_QUALITY_NORMAL,
								  IDDK_QUALITY_HIGH,
								  IDDK_QUALITY_VERY_HIGH };

	private static final long serialVersionUID = 1360826667806852925L;
	  
	public IddkQualityMode(int value)
	{
	    try
	    {
	        isIndexUsable(this.usableIndex, value, "IddkQualityMode invalid value !");
	        this.value = value;
	    }
	    catch (IddkException e)
	    {
	        e.printStackTrace();
	    }
	}
	 
	public IddkQualityMode()
	{
		super();
		this.value = IDDK_QUALITY_NORMAL;
	}

	/**
	 * Follows the same check-then-assign pattern as the constructor: an IddkException from
	 * isIndexUsable skips the assignment and is only printed.
	 */
	public void setValue(int value)
	{
		try
		{
			isIndexUsable(this.usableIndex, value, "IddkQualityMode invalid value !");
			this.value = value;
		}
		catch (IddkException e)
		{
			e.printStackTrace();
        }
	}

	/**
	 * For example, value 2 returns "IDDK_QUALITY_HIGH", while 0 or 4 return "Invalid value".
	 */
	public String toString()
	{
		String s;
		switch (this.value)
		{
			case IDDK_QUALITY_NORMAL:
				s = "IDDK_QUALITY_NORMAL";
				break;
			case IDDK_QUALITY_HIGH:
				s = "IDDK_QUALITY_HIGH";
				break;
			case IDDK_QUALITY_VERY_HIGH:
				s = "IDDK_QUALITY_VERY_HIGH";
				break;
			default:
				s = "Invalid value";
				break;
		}
        
		return s;
	}

}
