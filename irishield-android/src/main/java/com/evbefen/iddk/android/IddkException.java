package com.evbefen.iddk.android;

/**
 * Thrown when a value is not one that an IDDK value type accepts.
 */
public class IddkException extends Exception
{
    private static final long serialVersionUID = 1360826667806852919L;

    /**
     * This is a checked exception, so every caller of isIndexUsable must catch or declare it.
     */
    public IddkException(String message)
    {
        super(message);
    }
}
