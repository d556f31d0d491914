package com.evbefen.iddk.android;

/**
 * Holds the bytes of a template, an ISO image, a certificate or encrypted data; the array is kept
 * by reference.
 */
public class IddkDataBuffer
{
    /**
     * Null until setData is called, and setData also accepts null.
     */
    private byte[] data;

    public byte[] getData()
    {
        return data;
    }

    public void setData(byte[] data)
    {
        this.data = data;
    }
}
