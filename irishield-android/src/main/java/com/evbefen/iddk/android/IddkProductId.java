/*
 * Wraps a device product identifier as an IddkValue, checking it against the seven product codes
 * in usableIndex. The no-argument form defaults to IRISHIELD_M2120.
 */
package com.evbefen.iddk.android;

public class IddkProductId extends IddkValue
{
	/**
	 * UNKNOWN has no entry in usableIndex and no toString case, so an object holding it prints
	 * "Invalid value".
	 */
	public static final int UNKNOWN = 0;
	
	public static final int IRICAMMES_MA1500 = 0xb010;	// 45072
	public static final int	IRICAMMES_BA1500 = 0xb018;	// 45080
	
	public static final int IRICOURIER_MO1000 = 0xb401; //46081
	public static final int IRICOURIER_MK1000 = 0xb402; //46082
	
	public static final int IRISHIELD_M2120 = 0xf001;
	public static final int IRISHIELD_B2121 = 0xf005;
	public static final int IRISHIELD_M2121 = 0xf002;
	
	/**
	 * The entries are not in numeric order, which does not matter for a membership list; the
	 * trailing hex notes give each constant's code.
	 */
	private int[] usableIndex 	= { IRISHIELD_M2120, //0xf001
									IRISHIELD_B2121, //0xf005
									IRISHIELD_M2121, //0xf002
									IRICAMMES_MA1500,
									IRICAMMES_BA1500,
									IRICOURIER_MO1000,
									IRICOURIER_MK1000 };

    private static final long serialVersionUID = 1360826667806852931L;
	
	public IddkProductId (int value)
	{
		try
		{
			isIndexUsable(this.usableIndex, value, "IddkProductId invalid value !");
            this.value = value;
		}
		catch (IddkException e)
		{
			e.printStackTrace();
		}
	}
	
	public IddkProductId()
	{
		super();
		this.value = IRISHIELD_M2120;
	}
	
	/**
	 * When a code is rejected, the IddkException is caught and printed, and the stored product
	 * stays unchanged.
	 */
	public void setValue(int value)
	{
    	try
    	{
    		isIndexUsable(this.usableIndex, value, "IddkProductId invalid value !");
    		this.value = value;
    	}
        catch (IddkException e)
        {
            e.printStackTrace();
        }
	}
	
	/**
	 * Each of the seven listed products maps to its own constant name, so 0xf005 yields
	 * "IRISHIELD_B2121".
	 */
	public String toString()
	{
    	String s;
		switch (this.value)
		{
			case IRICAMMES_MA1500:
				s = "IRICAMMES_MA1500";
				break;
			case IRICAMMES_BA1500:
				s = "IRICAMMES_BA1500";
				break;
			case IRICOURIER_MO1000:
				s = "IRICOURIER_MO1000";
				break;
			case IRICOURIER_MK1000:
				s = "IRICOURIER_MK1000";
				break;
			case IRISHIELD_M2120:
				s = "IRISHIELD_M2120";
				break;
			case IRISHIELD_M2121:
				s = "IRISHIELD_M2121";
				break;
			case IRISHIELD_B2121:
				s = "IRISHIELD_B2121";
				break;
			default:
				s = "Invalid value";
				break;
		}
		
		return s;
	}
}
