/*
 * Pairs an enrollment id with a float distance. The no-argument form starts with an empty id and
 * distance 0, and setID and setEnrollId write the same field.
 */
package com.evbefen.iddk.android;

public class IddkComparisonResult {
	public IddkComparisonResult()
	{
		enrollId = "";
		comparisonDistance = 0;
	}
	
	public IddkComparisonResult(String enrollId, float comparisonDistance)
	{
		this.enrollId = enrollId;
		this.comparisonDistance = comparisonDistance;
	}
	
	public String getEnrollId() {
		return enrollId;
	}
	
	public void setEnrollId(String enrollId) {
		this.enrollId = enrollId;
	}
	
	public void setID(String enrollId) {
		this.enrollId = enrollId;
	}
	
	public float getDistance() {
		return comparisonDistance;
	}
	
	public void setDistance(float comparisonDistance) {
		this.comparisonDistance = comparisonDistance;
	}
	
	private String enrollId;
	private float comparisonDistance;
}
