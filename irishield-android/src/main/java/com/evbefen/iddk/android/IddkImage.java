/*
 * Bundles one image's kind, format, pixel width and height, and raw bytes. Kind and format are
 * IddkValue wrappers that check their codes, while width, height and data are stored unchecked.
 */
package com.evbefen.iddk.android;

/**
 *  Class IddkImage<br>
 *  This class represents an iris image <br>
 */
public class IddkImage
{
    private IddkImageKind imageKind;
    private IddkImageFormat imageFormat;
    private int  imageWidth;
    private int  imageHeight;
    /**
     * Kept by reference: the constructor, setter and getter all hand over the same array, so a
     * change made by either side is seen by the other.
     */
    private byte imageData[];

    public IddkImage()
    {
        this.imageKind = new IddkImageKind(IddkImageKind.IDDK_IKIND_UNKNOWN);
        this.imageFormat = new IddkImageFormat(IddkImageFormat.IDDK_IFORMAT_MONO_RAW);
        this.imageWidth = 0;
        this.imageHeight = 0;
        this.imageData = null;
    }

    /**
     * Format and kind go through their checking constructors, so an unknown code shows up only as
     * a printed stack trace, not as a thrown exception.
     */
    public IddkImage(int imageKind, int imageFormat, int imageWidth, int imageHeight, byte[] imageData)
    {
        this.imageFormat = new IddkImageFormat(imageFormat);
        this.imageKind = new IddkImageKind(imageKind);
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.imageData = imageData;
    }

    public IddkImageKind getImageKind()
    {
        return imageKind;
    }

    /**
     * Changes the current IddkImageKind in place, so a caller still holding the object returned by
     * getImageKind sees the new value.
     */
    public void setImageKind(int imageKind)
    {
        this.imageKind.setValue(imageKind);
    }

    /**
     * Replaces the wrapper itself, so the int overload then edits whatever object was passed in
     * here.
     */
    public void setImageKind(IddkImageKind imageKind)
    {
        this.imageKind = imageKind;
    }

    public IddkImageFormat getImageFormat()
    {
        return imageFormat;
    }

    public void setImageFormat(int imageFormat)
    {
        this.imageFormat.setValue(imageFormat);
    }

    public void setImageFormat(IddkImageFormat imageFormat)
    {
        this.imageFormat = imageFormat;
    }

    public byte[] getImageData()
    {
        return imageData;
    }

    public void setImageData(byte[] imageData)
    {
        this.imageData = imageData;
    }

    public int getImageWidth()
    {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth)
    {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight()
    {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight)
    {
        this.imageHeight = imageHeight;
    }
}
