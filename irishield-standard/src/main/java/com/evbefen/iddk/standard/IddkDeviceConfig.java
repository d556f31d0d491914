/*
 * Holds the settings for an iris device as plain mutable fields. They can be set all at once
 * through the long constructor or setInitValues, or one at a time through setters. Image format,
 * flow control and sleep mode are kept as wrapper objects, while everything else is a primitive.
 * The byte codes passed for those three are turned into fresh wrapper objects, whereas the int
 * setter overloads change the wrapper already held in place. Getters hand back the held objects
 * themselves, so a caller that keeps one shares it with this config.
 */
package com.evbefen.iddk.standard;

public class IddkDeviceConfig
{
    /**
     * Kept as a raw byte with no range check, so any byte value is stored exactly as given.
     */
    private byte encryptionMode;
    private boolean enableDeduplication;
    private float deduplicationThreshold;
    private float authenThreshold;
    private boolean supervisedEnrollment;
    private boolean dataClosure;
    //Streaming related parameters
    private boolean enableStream;
    private byte streamScale;
    /**
     * Like flowControl and sleepMode, this wrapper is non-null after any constructor, but the
     * object setter stores whatever it is given, including null, and the int overload then calls
     * setValue on it, which throws NullPointerException for null.
     */
    private IddkImageFormat streamFormat; 
    /**
     * As a signed byte this holds -128 to 127, so a caller casting a larger number, for example
     * (byte) 200, stores -56.
     */
    private byte compressionQuality;
    private int baudrate;
    private IddkFlowControl flowControl;
    private boolean checkImageMargin;
    private float leftRightRatio;
    private float topBottomRatio;
    private boolean enableDeepsleepInterrupt;
    private IddkSleepCode sleepMode;
    private short sleepTimeout;
    
    /**
     * Defaults set every flag to false and every number to zero except the two ratios, and build
     * each wrapper with its own no-argument constructor.
     */
    public IddkDeviceConfig()
    {
        this.encryptionMode = 0;
        this.enableDeduplication = false;
        this.deduplicationThreshold = 0;
        
        this.authenThreshold = 0;
        this.supervisedEnrollment  = false;
        this.dataClosure = false;
        this.enableStream = false;
        this.streamScale = 0;
        this.streamFormat = new IddkImageFormat();
        this.compressionQuality = 0;
        this.baudrate = 0;
        this.flowControl = new IddkFlowControl();
        this.checkImageMargin = false;
        // The two ratios start at 1 rather than 0; they are the only numeric defaults that are not
        // zero.
        this.leftRightRatio = 1;
        this.topBottomRatio = 1;
        this.sleepTimeout = 0;
        
        this.enableDeepsleepInterrupt = false;
        this.sleepMode =  new IddkSleepCode();
        this.sleepTimeout = 0;
    	
    }
    
    /**
     * Takes streamFormat, flowControl and sleepCode as byte codes and wraps each in a new object,
     * so how an out-of-range code is handled depends on those wrapper constructors.
     */
    public IddkDeviceConfig(byte encryptionMode, boolean enableDeduplication,
                            float deduplicationThreshold, float authenThreshold,
                            boolean supervisedEnrollment, boolean dataClosure,
                            boolean enableStream, byte streamScale,
                            byte streamFormat, byte compressionQuality,
                            int baudrate, byte flowControl,
                            boolean checkImageMargin, float leftRightRatio, float topBottomRatio, 
                            boolean enableDeepsleepInterrupt, byte sleepCode, short sleepTimeout)
    {
        this.encryptionMode = encryptionMode;
        this.enableDeduplication = enableDeduplication;
        this.deduplicationThreshold = deduplicationThreshold;
        this.authenThreshold = authenThreshold;
        this.supervisedEnrollment = supervisedEnrollment;
        this.dataClosure = dataClosure;
        this.enableStream = enableStream;
        this.streamScale = streamScale;
        this.streamFormat = new IddkImageFormat(streamFormat);
        this.compressionQuality = compressionQuality;
        this.baudrate = baudrate;
        this.flowControl = new IddkFlowControl(flowControl);
        this.checkImageMargin = checkImageMargin;
        this.leftRightRatio = leftRightRatio;
        this.topBottomRatio = topBottomRatio;
        this.sleepTimeout = sleepTimeout;
        
        this.enableDeepsleepInterrupt = enableDeepsleepInterrupt;
        this.sleepMode =  new IddkSleepCode(sleepCode);
    }
    
    /**
     * Overwrites every field like the long constructor, including building new wrapper objects, so
     * a wrapper obtained earlier from getStreamFormat, getFlowControl or getSleepMode is no longer
     * the one held here and does not see these values.
     */
    public void setInitValues (byte encryptionMode, boolean enableDeduplication,
                          float deduplicationThreshold, float authenThreshold,
                          boolean supervisedEnrollment, boolean dataClosure,
                          boolean enableStream, byte streamScale,
                          byte streamFormat, byte compressionQuality,
                          int baudrate, byte flowControl,
                          boolean checkImageMargin, float leftRightRatio, float topBottomRatio, 
                          boolean enableDeepsleepInterrupt, byte sleepCode, short sleepTimeout)
    {
        this.encryptionMode = encryptionMode;
        this.enableDeduplication = enableDeduplication;
        this.deduplicationThreshold = deduplicationThreshold;
        this.authenThreshold = authenThreshold;
        this.supervisedEnrollment = supervisedEnrollment;
        this.dataClosure = dataClosure;
        this.enableStream = enableStream;
        this.streamScale = streamScale;
        this.streamFormat = new IddkImageFormat(streamFormat);
        this.compressionQuality = compressionQuality;
        this.baudrate = baudrate;
        this.flowControl = new IddkFlowControl(flowControl);
        this.checkImageMargin = checkImageMargin;
        this.leftRightRatio = leftRightRatio;
        this.topBottomRatio = topBottomRatio;
        this.sleepTimeout = sleepTimeout;
        
        this.enableDeepsleepInterrupt = enableDeepsleepInterrupt;
        this.sleepMode =  new IddkSleepCode(sleepCode);
    }

    public byte getEncryptionMode() {
        return encryptionMode;
    }

    public void setEncryptionMode(byte encryptionMode) {
        this.encryptionMode = encryptionMode;
    }

    public boolean isEnableDeduplication() {
        return enableDeduplication;
    }

    public void setEnableDeduplication(boolean enableDeduplication) {
        this.enableDeduplication = enableDeduplication;
    }

    public float getDeduplicationThreshold() {
        return deduplicationThreshold;
    }

    public void setDeduplicationThreshold(float deduplicationThreshold) {
        this.deduplicationThreshold = deduplicationThreshold;
    }

    public float getAuthenThreshold() {
        return authenThreshold;
    }

    public void setAuthenThreshold(float authenThreshold) {
        this.authenThreshold = authenThreshold;
    }

    public boolean isSupervisedEnrollment() {
        return supervisedEnrollment;
    }

    /**
     * Writes supervisedEnrollment, the field that isSupervisedEnrollment reads, even though the
     * parameter name differs.
     */
    public void setSuperviseEnrollment(boolean superviseEnrollment) {
        this.supervisedEnrollment = superviseEnrollment;
    }

    public boolean isDataClosure() {
        return dataClosure;
    }

    public void setDataClosure(boolean dataClosure) {
        this.dataClosure = dataClosure;
    }

    public boolean isEnableStream() {
        return enableStream;
    }

    public void setEnableStream(boolean enableStream) {
        this.enableStream = enableStream;
    }

    public byte getStreamScale() {
        return streamScale;
    }

    public void setStreamScale(byte streamScale) {
        this.streamScale = streamScale;
    }

    /**
     * Returns the held object itself, so calling setValue on the result changes this config too.
     */
    public IddkImageFormat getStreamFormat() {
        return streamFormat;
    }

    /**
     * Stores the reference as given, so the caller's object and this config then share one value.
     */
    public void setStreamFormat(IddkImageFormat streamFormat) {
        this.streamFormat = streamFormat;
    }
    
    /**
     * Changes the currently held wrapper in place instead of replacing it, so any holder of the
     * same object, such as one passed to setStreamFormat(IddkImageFormat), sees the change.
     */
    public void setStreamFormat(int streamFormat) {
        this.streamFormat.setValue(streamFormat);
    }

    public byte getCompressionQuality() {
        return compressionQuality;
    }

    public void setCompressionQuality(byte compressionQuality) {
        this.compressionQuality = compressionQuality;
    }

    public int getBaudrate() {
        return baudrate;
    }

    public void setBaudrate(int baudrate) {
        this.baudrate = baudrate;
    }

    public IddkFlowControl getFlowControl() {
        return flowControl;
    }

    public void setFlowControl(IddkFlowControl flowControl) {
        this.flowControl = flowControl;
    }
    
    /**
     * Same in-place update as setStreamFormat(int): the held IddkFlowControl is changed through
     * setValue, not swapped for a new one.
     */
    public void setFlowControl(int flowControl) {
        this.flowControl.setValue(flowControl);
    }

    public boolean isCheckImageMargin() {
        return checkImageMargin;
    }

    public void setCheckImageMargin(boolean checkImageMargin) {
        this.checkImageMargin = checkImageMargin;
    }

    public float getLeftRightRatio() {
        return leftRightRatio;
    }

    public void setLeftRightRatio(float leftRightRatio) {
        this.leftRightRatio = leftRightRatio;
    }

    public float getTopBottomRatio() {
        return topBottomRatio;
    }

    public void setTopBottomRatio(float topBottomRatio) {
        this.topBottomRatio = topBottomRatio;
    }

    public short getSleepTimeout() {
        return sleepTimeout;
    }

    public void setSleepTimeout(short sleepTimeout) {
        this.sleepTimeout = sleepTimeout;
    }

    public boolean isEnableDeepsleepInterrupt() {
        return enableDeepsleepInterrupt;
    }

    public void setEnableDeepsleepInterrupt(boolean enableDeepsleepInterrupt) {
        this.enableDeepsleepInterrupt = enableDeepsleepInterrupt;
    }

    public IddkSleepCode getSleepMode() {
        return sleepMode;
    }

    public void setSleepMode(IddkSleepCode sleepCode) {
        this.sleepMode = sleepCode;
    }
    
    /**
     * Updates the held IddkSleepCode through setValue; the object returned earlier by getSleepMode
     * is the same one and sees the new value.
     */
    public void setSleepMode(int sleepCode) {
        this.sleepMode.setValue(sleepCode);
    }
}
