/*
 * Holds the header figures of an iris template: two version numbers and counts of left, right,
 * unknown and total irises. It is a plain mutable holder with one getter and one setter per field
 * and no validation. The fields therefore hold whatever the caller or the code filling them last
 * stored.
 */
package com.evbefen.iddk.android;

public class IddkTemplateInfo {
	private int templateVersion;
	private int creatorVersion;
	
	private int leftIrisCount;
	private int rightIrisCount;
	private int unknownIrisCount;
	/**
	 * Set independently of the three counts above, and nothing here keeps it equal to left + right
	 * + unknown, so a mismatch is stored as given.
	 */
	private int totalIrisCount;
	
	/**
	 * Starts every field at 0, the same as Java's default for int fields.
	 */
	public IddkTemplateInfo() {
		super();
		this.templateVersion = 0;
		this.creatorVersion = 0;
		this.leftIrisCount = 0;
		this.rightIrisCount = 0;
		this.unknownIrisCount = 0;
		this.totalIrisCount = 0;
	}
	
	/**
	 * Stores the six arguments in declaration order with no range or sum check.
	 */
	public IddkTemplateInfo(int templateVersion, int creatorVersion,
			int leftIrisCount, int rightIrisCount, int unknownIrisCount,
			int totalIrisCount) {
		super();
		this.templateVersion = templateVersion;
		this.creatorVersion = creatorVersion;
		this.leftIrisCount = leftIrisCount;
		this.rightIrisCount = rightIrisCount;
		this.unknownIrisCount = unknownIrisCount;
		this.totalIrisCount = totalIrisCount;
	}

	public int getTemplateVersion() {
		return templateVersion;
	}

	public void setTemplateVersion(int templateVersion) {
		this.templateVersion = templateVersion;
	}

	public int getCreatorVersion() {
		return creatorVersion;
	}

	public void setCreatorVersion(int creatorVersion) {
		this.creatorVersion = creatorVersion;
	}

	public int getLeftIrisCount() {
		return leftIrisCount;
	}

	public void setLeftIrisCount(int leftIrisCount) {
		this.leftIrisCount = leftIrisCount;
	}

	public int getRightIrisCount() {
		return rightIrisCount;
	}

	public void setRightIrisCount(int rightIrisCount) {
		this.rightIrisCount = rightIrisCount;
	}

	public int getUnknownIrisCount() {
		return unknownIrisCount;
	}

	public void setUnknownIrisCount(int unknownIrisCount) {
		this.unknownIrisCount = unknownIrisCount;
	}

	public int getTotalIrisCount() {
		return totalIrisCount;
	}

	public void setTotalIrisCount(int totalIrisCount) {
		this.totalIrisCount = totalIrisCount;
	}

}
