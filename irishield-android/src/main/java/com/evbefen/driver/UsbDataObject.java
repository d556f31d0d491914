/*
 * Carries a byte buffer and a length that UsbController sends from, fills or replaces; length is
 * the byte count to move and can differ from data.length.
 */
package com.evbefen.driver;

public class UsbDataObject {
	public byte[] data;
	public int length = 0;

	public UsbDataObject() {
		data = null;
		length = 0;
	}

	public UsbDataObject(byte[] data) {
		this.data = data;
		length = data.length;
	}

	public UsbDataObject(byte[] data, int length) 
	{
		this.data = data;
		this.length = length;
	}

	/**
	 * Only grows the buffer: a size up to data.length keeps the old array and length. It returns
	 * false when allocation throws an exception, for example on a negative size.
	 */
	public boolean safeAlloc(int size) 
	{
		try 
		{
			if (data != null) 
			{
				if (size > data.length) 
				{
					data = new byte[size];
					length = size;
				}
			} 
			else 
			{
				data = new byte[size];
				length = size;
			}
		} 
		catch (Exception ex) 
		{
			data = null;
			length = 0;
		}
		if (data != null) return true;
		return false;
	}
}
