/*
 * Plain holder for two byte-sized iris measurements, a total score and a usable area, with no
 * range check on either.
 */
package com.evbefen.iddk.android;

/**
 *  Class IddkIrisQuality<br>
 *  Holds the total score and the usable area of an iris<br>
 */
public class IddkIrisQuality
{
    /**
     * Java bytes are signed, so a reading above 127 comes back negative; mask it with 0xFF to read
     * it as 0..255.
     */
    private byte totalScore;
    private byte usableArea;

    public IddkIrisQuality()
    {
        this.totalScore = 0;
        this.usableArea = 0;
    }

    public IddkIrisQuality(byte totalScore, byte usableArea)
    {
        this.totalScore = totalScore;
        this.usableArea = usableArea;
    }

    public byte getTotalScore()
    {
        return totalScore;
    }

    public void setTotalScore(byte totalScore)
    {
        this.totalScore = totalScore;
    }

    public byte getUsableArea()
    {
        return usableArea;
    }

    public void setUsableArea(byte usableArea)
    {
        this.usableArea = usableArea;
    }
}
