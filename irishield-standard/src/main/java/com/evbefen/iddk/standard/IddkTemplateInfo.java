package com.evbefen.iddk.standard;

/**
 * Template information
 *
 */
public class IddkTemplateInfo {
    private int templateVersion;
    private int creatorVersion;
    private int leftIrisCount;
    private int rightIrisCount;
    private int unknownIrisCount;
    private int totalIrisCount;

    /**
     * Default constructor
     */
    public IddkTemplateInfo() {
        // These assignments repeat Java's default field values of zero. An all-zero instance is
        // indistinguishable from one that was never filled in.
        templateVersion = 0;
        creatorVersion = 0;
        leftIrisCount = 0;
        rightIrisCount = 0;
        unknownIrisCount = 0;
        totalIrisCount = 0;
    }

    /**
     * Constructor with parameters
     * 
     * @param templateVersion format version of template
     * @param creatorVersion version of the template creator
     * @param leftIrisCount number of left iris
     * @param rightIrisCount number of right iris
     * @param unknownIrisCount number of unknown iris
     * @param totalIrisCount total of iris data
     */
    public IddkTemplateInfo(int templateVersion, int creatorVersion,
            int leftIrisCount, int rightIrisCount, int unknownIrisCount,
            int totalIrisCount) {
        // Values are stored exactly as given, without range checks or consistency checks between
        // the counts.
        this.templateVersion = templateVersion;
        this.creatorVersion = creatorVersion;
        this.leftIrisCount = leftIrisCount;
        this.rightIrisCount = rightIrisCount;
        this.unknownIrisCount = unknownIrisCount;
        this.totalIrisCount = totalIrisCount;
    }

    /**
     * Getter of templateVersion
     * 
     * @return the templateVersion
     */
    public int getTemplateVersion() {
        return templateVersion;
    }

    /**
     * Setter of templateVersion
     * 
     * @param templateVersion the templateVersion to set
     */
    public void setTemplateVersion(int templateVersion) {
        this.templateVersion = templateVersion;
    }

    /**
     * Getter of creatorVersion
     * 
     * @return the creatorVersion
     */
    public int getCreatorVersion() {
        return creatorVersion;
    }

    /**
     * Setter of creatorVersion
     * 
     * @param creatorVersion the creatorVersion to set
     */
    public void setCreatorVersion(int creatorVersion) {
        this.creatorVersion = creatorVersion;
    }

    /**
     * Getter of leftIrisCount
     * 
     * @return the leftIrisCount
     */
    public int getLeftIrisCount() {
        return leftIrisCount;
    }

    /**
     * Setter of leftIrisCount
     * 
     * @param leftIrisCount the leftIrisCount to set
     */
    public void setLeftIrisCount(int leftIrisCount) {
        this.leftIrisCount = leftIrisCount;
    }

    /**
     * Getter of rightIrisCount
     * 
     * @return the rightIrisCount
     */
    public int getRightIrisCount() {
        return rightIrisCount;
    }

    /**
     * Setter of rightIrisCount
     * 
     * @param rightIrisCount the rightIrisCount to set
     */
    public void setRightIrisCount(int rightIrisCount) {
        this.rightIrisCount = rightIrisCount;
    }

    /**
     * Getter of unknownIrisCount
     * 
     * @return the unknownIrisCount
     */
    public int getUnknownIrisCount() {
        return unknownIrisCount;
    }

    /**
     * Setter of unknownIrisCount
     * 
     * @param unknownIrisCount the unknownIrisCount to set
     */
    public void setUnknownIrisCount(int unknownIrisCount) {
        this.unknownIrisCount = unknownIrisCount;
    }

    /**
     * Getter of totalIrisCount
     * 
     * @return the totalIrisCount
     */
    public int getTotalIrisCount() {
        return totalIrisCount;
    }

    /**
     * Setter of totalIrisCount
     * 
     * @param totalIrisCount the totalIrisCount to set
     */
    public void setTotalIrisCount(int totalIrisCount) {
        // The total is set independently of the per-eye counts. Callers that change one count must
        // update the total themselves if they need them to agree.
        this.totalIrisCount = totalIrisCount;
    }
}
