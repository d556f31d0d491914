package com.evbefen.iddk.standard;

/**
 * This object contains the result fields after an authentication processing
 * (with the use of a template). The two fields Enroll ID and Distance are
 * valid only when the result of an authentication processing is positive,
 * i.e. the matching is successful.
 */

public class IddkComparisonResult
{
    /**
     * Only meaningful after a successful match; otherwise it holds the empty default.
     */
    private String enrollId; 
    private float comparisonDistance;
    
    /**
     * A constructor to construct IddkComparisonResult corresponding to 
     * the return value of IDDK_Identify method.
     */
    public IddkComparisonResult()
    {
        // Empty ID and zero distance mark a result with no match filled in.
        this.enrollId = "";
        this.comparisonDistance = 0f;
    }
    
    /**
     * A constructor to construct IddkComparisonResult corresponding to 
     * the return value of IDDK_Identify method.
     */
    public IddkComparisonResult (String enrollId, float comparisonDistance)
    {
        this.enrollId = enrollId;
        this.comparisonDistance = comparisonDistance;
    }
    
    /**
     * @return the value corresponding to the Enroll ID parameter.
     */
    public String getEnrollId()
    {
        return enrollId;
    }
    
    public void setEnrollId(String id)
    {
        this.enrollId = id;
    }
    
    /**
     * Same effect as setEnrollId; both write enrollId.
     */
    public void setID(String id)
    {
        this.enrollId = id;
    }
    
    /**
     * @return the matching distance between the current template to the
     * enrolled template in the matched ID.
     */    
    public float getDistance()
    {
        return comparisonDistance;
    }
    
    public void setDistance (float distance)
    {
        this.comparisonDistance = distance;
    }
}
