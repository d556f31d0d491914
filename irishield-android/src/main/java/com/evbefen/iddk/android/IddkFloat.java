package com.evbefen.iddk.android;

import java.io.Serializable;

/**
 *  Class IddkFloat<br>
 *  This class represents a Float value<br>
 */

public class IddkFloat implements Comparable<IddkFloat>, Serializable
{
    private float value;
    
    private static final long serialVersionUID = 1360826667806852942L;
    
    /**
     * Constructs and initializes an {@code IddkFloat} object initialized to 0.0f
     */
    public IddkFloat()
    {
    	this.value = 0.0f;
    }
    
    /**
     * Constructs and initializes an {@code IddkFloat} object with the specified {@code newValue}
     * 
     * @param newValue The {@code float} to initialize the {@code IddkFloat} with
     * 
     * @see IddkFloat (float)
     */
    public IddkFloat( float newValue )
    {
        this.value = newValue;
    }
    
    /**
     * Constructs and initializes an {@code IddkFloat} object with the specified {@code newValue}
     * 
     * @param newValue The {@code double} to initialize the {@code IddkFloat} with
     * 
     * @see IddkFloat (double)
     */
    public IddkFloat( double newValue )
    {
        // The narrowing cast rounds to the nearest float; doubles beyond the float range become
        // infinity.
        this.value = (float) newValue;
    }
    
    /**
     * Constructs and initializes an {@code IddkFloat} object with the specified {@code iddkFloat}
     * 
     * @param iddkFloat The {@code IddkFloat} to copy
     * 
     * @see IddkFloat copy
     */
    public IddkFloat( IddkFloat iddkFloat )
    {
        // A null source gives 0.0f instead of throwing.
        if (iddkFloat == null)
        {
            this.value = 0.0f;
            return;
        }
        
        this.value = iddkFloat.value;
    }
    
    /**
     * Returns the current value of the {@code IddkFloat}
     * 
     * @return A {@code float}
     * 
     * @see IddkFloat getValue
     */
    public float getValue()
    {
        return value;
    }
    
    /**
     * Set the value of this {@code IddkFloat} with the specified {@code newValue}
     * 
     * @param newValue The {@code float} value to set
     * 
     * @see IddkFloat setValue (float)
     */
    public void setValue( float newValue )
    {
        this.value = newValue;
    }
    
    /**
     * Set the value of this {@code IddkFloat} with the specified {@code newValue}
     * 
     * @param newValue The {@code IddkFloat} value to set
     * 
     * @see IddkFloat setValue (IddkFloat)
     */
    public void setValue( IddkFloat newValue )
    {
        // A null argument leaves the current value unchanged.
        if (newValue == null)
        {
            return;
        }
        
        this.value = newValue.value;
    }
    
    /**
     * Compares two {@code IddkFloat}s
     * 
     * @param otherValue {@code IddkFloat} to compare with this {@code IddkFloat}
     * 
     * @return {@code int} -1, 0 or 1 : <br>
     * 			       -1 if this {@code IddkFloat} is less than the specified {@code iddkFloat}<br>
     *                  0 if this {@code IddkFloat} is equal to the specified {@code iddkFloat}<br>
     *                  1 if this {@code IddkFloat} is greater than the specified {@code iddkFloat}
     *         
     * @see IddkFloat compareTo
     */
    public int compareTo( IddkFloat otherValue )
    {
        // A null argument compares as equal, so this ordering does not throw on null but treats
        // null as equal to every value.
        if (otherValue == null)
        {
            return 0;
        }
        
        // Float.compareTo orders NaN above positive infinity and -0.0f below 0.0f, unlike the <
        // and == operators.
        return Float.valueOf(this.value).compareTo(otherValue.value);
    }
    
    /**
     * Increments this {@code IddkFloat} by one
     */
    public void increment()
    {
        // Adding 1 has no effect once the magnitude reaches 2^24 (16777216f), because the float
        // spacing there exceeds 1.
        this.value = this.value + 1;
    }
    
    /**
     * Decrements this {@code IddkFloat} by one
     */
    public void decrement()
    {
        this.value = this.value - 1;
    }

    public String toString()
    {
        return Float.valueOf(this.value).toString();
    }
    
    public int hashCode()
    {
        // The raw bit pattern is used, so all NaNs produced by the same canonical encoding share
        // one hash, while 0.0f and -0.0f hash differently.
        return Float.floatToIntBits(this.value);
    }
    
    /**
     * Returns {@code true} if the value of this {@code IddkFloat} is a Not-a-Number value (NaN), otherwise it returns {@code false}
     * 
     * @return 
     * 		{@code true} if the value of this {@code IddkFloat} is a Not-a-Number value (NaN)<br>
     *      {@code false} otherwise
     *      
     *  @see IddkFloat isNaN
     */
    public boolean isNaN()
    {
        return Float.isNaN(this.value);
    }
    
    /**
     * Returns {@code true} if the value of this {@code IddkFloat} is positive infinity or negative infinity, otherwise it returns {@code false}
     * 
     * @return 
     *		{@code true} if the value of this {@code IddkFloat} is positive infinity or negative infinity<br>
     *		{@code false} otherwise
     *  
     *	@see IddkFloat isInfinite 
     */
    public boolean isInfinite()
    {
        return Float.isInfinite(this.value);
    }
    
    /**
     * Returns {@code true} if the object passed is an {@code IddkFloat} that represents the same value as this {@code IddkFloat}
     * 
     * @param otherObj The object to compare with this type
     * 
     * @return 
     *         {@code true} if the objects are the same <br>
     *         {@code false} otherwise
     * 
     * @see IddkFloat equals 
     */
    public boolean equals(Object otherObj)
    {
        boolean result = false;
        if (otherObj != null && otherObj instanceof IddkFloat)
        {
            // Equality is decided by comparing bit patterns, so NaN equals NaN and 0.0f differs
            // from -0.0f, matching compareTo. It stays consistent with hashCode because that
            // returns the whole bit pattern.
            result = this.hashCode() == ((IddkFloat)otherObj).hashCode();
        }

        return result;
    }
}
