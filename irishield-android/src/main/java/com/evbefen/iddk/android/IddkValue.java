package com.evbefen.iddk.android;

import java.io.Serializable;

/**
 * Base of the IDDK value types: an int value, checked by the subclasses against the values they
 * accept.
 */
public class IddkValue implements Serializable
{
    private static final long serialVersionUID = 1360826667806852920L;

    /**
     * Subclasses write this field directly, which bypasses their own setValue whitelists. The base
     * constructors and setValue accept any int.
     */
    protected int value;

    public IddkValue()
    {
        this.value = 0;
    }

    public IddkValue(int value)
    {
        this.value = value;
    }

    /**
     * A null source gives 0.
     */
    public IddkValue(IddkValue iddkValue)
    {
        this.value = (iddkValue == null) ? 0 : iddkValue.value;
    }

    public int getValue()
    {
        return value;
    }

    public void setValue(int value)
    {
        this.value = value;
    }

    public int intValue()
    {
        return value;
    }

    public byte byteValue()
    {
        // Only the low 8 bits are kept: 300 gives 44.
        return (byte) value;
    }

    /**
     * Throws with the given message when value is not one of usableIndex.
     */
    protected void isIndexUsable(int[] usableIndex, int value, String message) throws IddkException
    {
        // An empty usableIndex turns down every value.
        for (int usable : usableIndex)
        {
            if (usable == value)
            {
                return;
            }
        }
        throw new IddkException(message);
    }
}
