/*
 * Wraps an int device handle, where -1 stands for no device both by default and when copying from
 * null. The copy constructor takes only the handle value, so later setHandle calls on one object
 * leave the other unchanged.
 */
package com.evbefen.iddk.android;

public final class HIRICAMM {
	private int handle;
	
	public HIRICAMM() {
		handle = -1;
	}

	public HIRICAMM(int handle) {
		this.handle = handle;
	}
	
	public HIRICAMM(HIRICAMM hDevice)
	{
		if(hDevice == null)
		{
			handle = -1;			
		}
		else
		{
			handle = hDevice.handle;
		}		
	}
	
	public int getHandle() {
		return handle;
	}

	public void setHandle(int handle) {
		this.handle = handle;
	}
	
	/**
	 * Equal when the handles match; hashCode is the handle, so equal handles hash alike.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if((obj == null) || !(obj instanceof HIRICAMM))
		{
			return false;
		}
		
		HIRICAMM tmp = (HIRICAMM)obj; 
		return (this.handle == tmp.handle);
	}

	@Override
	public int hashCode()
	{
		return handle;
	}
}
