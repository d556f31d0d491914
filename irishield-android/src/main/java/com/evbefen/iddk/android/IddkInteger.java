package com.evbefen.iddk.android;

/**
 *  Class IddkInteger<br>
 *  This class represents a Integer object<br>
 */

public final class IddkInteger extends IddkValue
{
 
    
    private static final long serialVersionUID = 1360826667806852940L;
    
    /**
     * Constructs and initializes an {@code IddkInteger} object with the specified {@code value}
     * 
     * @param value The {@code int} to initialize the {@code IddkInteger} with
     * 
     * @see IddkInteger (int)
     */
    public IddkInteger(int value)
    {
        super(value);
    }
    
    public IddkInteger()
    {
        super();
    }

    /**
     * Increments this {@code IddkInteger} by one
     */
    public void increment()
    {
        this.value = this.value + 1;
    }
    
    /**
     * Decrements this {@code IddkInteger} by one
     */
    public void decrement()
    {
        this.value = this.value - 1;
    }

}
