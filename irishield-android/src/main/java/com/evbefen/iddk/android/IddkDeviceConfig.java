/*
 * Holds one set of iris device settings as plain mutable fields: template encryption and
 * deduplication, match thresholds, enrollment and streaming options, serial link settings,
 * snapshot margin checks, sleep behaviour and a block of reserved bytes. Values get in through the
 * all-fields constructor, through a bulk reset with setInitValues, or through the single setters,
 * and the matching getters read them back. No method checks ranges or ties fields to each other,
 * so a byte such as streamScale or streamFormat keeps whatever the caller passes. The object has
 * no lock, so one instance shared across threads needs outside synchronisation.
 */
package com.evbefen.iddk.android;

public class IddkDeviceConfig {
	private byte encryptionMode;	// Iris template data encryption mode
	private boolean enableDeduplication; // Enable/disable deduplication
	private float deduplicationThreshold; // Deduplication threshold
	private float authenThreshold; // Authentication threshold
	private boolean superviseEnrollment; // Single/Supervised enrollment option
	private boolean dataClosure; // Data Closure Option. If this configuration value is ON, the raw image will not be included in the enrollment data. 
    									// If this configuration value is OFF, the raw image will be included in the enrollment data.
	private boolean enableStream; // Enable iris streaming
	private byte streamScale; // Iris streaming scale
	private byte streamFormat; // Iris streaming image format
	private byte compressionQuality; // Iris streaming compression quality
	private int baudrate; // Baud rate
	private byte flowControl; // Flow control
	private boolean checkImageMargin; 		// Check image margin (for snapshot)
	/**
	 * These two fields have no private modifier, unlike the rest, so any class in the same package
	 * can read and write them directly without going through the setters.
	 */
	float leftRightRatio, topBottomRatio;  	// Minimum allowed margin ratios (for snapshot)
	private boolean enableDeepsleepInterrupt;
	private byte sleepMode;
	/**
	 * A short, so the timeout ranges from -32768 to 32767. The no-argument constructor starts it
	 * at 10, while every other number there starts at zero.
	 */
	private short sleepTimeout;
	private byte[] reserved;					// Reserved bytes, always 12 long when set through the constructors
	
	/**
	 * Gives a known starting state: every flag is off, every number is zero except sleepTimeout,
	 * and the reserved block is a zero-filled 12-byte array, so a fresh object's reserved block is
	 * non-null.
	 */
	public IddkDeviceConfig()
	{
		encryptionMode = 0;
		enableDeduplication = false;
		deduplicationThreshold = 0;
		authenThreshold = 0;
		superviseEnrollment = false;
		dataClosure = false;
		enableStream = false;
		streamScale = 0;
		streamFormat = 0;
		compressionQuality = 0;
		baudrate = 0;
		flowControl = 0;
		checkImageMargin = false;
		leftRightRatio = 0;
		topBottomRatio = 0;
		enableDeepsleepInterrupt = false;
		sleepMode = 0;
		sleepTimeout = 10;
		reserved = new byte[12];
	}

	/**
	 * Stores each argument unchanged. Only reserved gets special handling: it is copied into a new
	 * 12-byte buffer instead of being kept by reference.
	 */
	public IddkDeviceConfig(byte encryptionMode, boolean enableDeduplication, float deduplicationThreshold, float authenThreshold, boolean superviseEnrollment,
			boolean dataClosure, boolean enableStream, byte streamScale, byte streamFormat, byte compressionQuality, int baudrate,
			byte flowControl, boolean checkImageMargin, float leftRightRatio, float topBottomRatio, boolean enableDeepsleepInterrupt,
			byte sleepMode, short sleepTimeout, byte[] reserved) {
		this.encryptionMode = encryptionMode;
		this.enableDeduplication = enableDeduplication;
		this.deduplicationThreshold = deduplicationThreshold;
		this.authenThreshold = authenThreshold;
		this.superviseEnrollment = superviseEnrollment;
		this.dataClosure = dataClosure;
		this.enableStream = enableStream;
		this.streamScale = streamScale;
		this.streamFormat = streamFormat;
		this.compressionQuality = compressionQuality;
		this.baudrate = baudrate;
		this.flowControl = flowControl;
		this.checkImageMargin = checkImageMargin;
		this.leftRightRatio = leftRightRatio;
		// The parameter is spelled topBottomRatio; it still lands in topBottomRatio.
		this.topBottomRatio = topBottomRatio;
		this.enableDeepsleepInterrupt = enableDeepsleepInterrupt;
		this.sleepMode = sleepMode;
		this.sleepTimeout = sleepTimeout;
		
		// A new buffer is made so that later writes to the caller's array do not reach this
		// config. Java zero-fills new arrays, so any position the input does not cover reads as 0.
		this.reserved = new byte[12];
    	for (int i = 0; i < 12; i++) this.reserved[i] = 0;		
		if (reserved != null) {
			// count is the smaller of the input length and 12. A 5-byte input fills positions 0 to
			// 4 and leaves 5 to 11 at zero, while a 20-byte input keeps only its first 12 bytes. A
			// null input skips the copy and leaves all 12 bytes at zero.
			int count = (reserved.length < 12 ? reserved.length : 12);
	    	for (int i = 0; i < count; i++) this.reserved[i] = reserved[i];				
		}
	}

	/**
	 * Overwrites every field in one call, with the same rules as the full constructor, including
	 * the 12-byte copy of reserved, so an existing instance can be refilled. It checks no ranges
	 * and returns nothing.
	 */
	public void setInitValues(byte encryptionMode, boolean enableDeduplication, float deduplicationThreshold, float authenThreshold, boolean superviseEnrollment,
			boolean dataClosure, boolean enableStream, byte streamScale, byte streamFormat, byte compressionQuality, int baudrate,
			byte flowControl, boolean checkImageMargin, float leftRightRatio, float topBottomRatio, boolean enableDeepsleepInterrupt,
			byte sleepMode, short sleepTimeout, byte[] reserved)
	{
		this.encryptionMode = encryptionMode;
		this.enableDeduplication = enableDeduplication;
		this.deduplicationThreshold = deduplicationThreshold;
		this.authenThreshold = authenThreshold;
		this.superviseEnrollment = superviseEnrollment;
		this.dataClosure = dataClosure;
		this.enableStream = enableStream;
		this.streamScale = streamScale;
		this.streamFormat = streamFormat;
		this.compressionQuality = compressionQuality;
		this.baudrate = baudrate;
		this.flowControl = flowControl;
		this.checkImageMargin = checkImageMargin;
		this.leftRightRatio = leftRightRatio;
		this.topBottomRatio = topBottomRatio;
		this.enableDeepsleepInterrupt = enableDeepsleepInterrupt;
		this.sleepMode = sleepMode;
		this.sleepTimeout = sleepTimeout;
		
		this.reserved = new byte[12];
    	for (int i = 0; i < 12; i++) this.reserved[i] = 0;		
		if (reserved != null) {
			int count = (reserved.length < 12 ? reserved.length : 12);
	    	for (int i = 0; i < count; i++) this.reserved[i] = reserved[i];				
		}
	}
		

	public boolean isEnableDeepsleepInterrupt() {
		return enableDeepsleepInterrupt;
	}

	public void setEnableDeepsleepInterrupt(boolean enableDeepsleepInterrupt) {
		this.enableDeepsleepInterrupt = enableDeepsleepInterrupt;
	}

	public byte getSleepMode() {
		return sleepMode;
	}

	public void setSleepMode(byte sleepMode) {
		this.sleepMode = sleepMode;
	}

	public short getSleepTimeout() {
		return sleepTimeout;
	}

	public void setSleepTimeout(short sleepTimeout) {
		this.sleepTimeout = sleepTimeout;
	}

	/**
	 * Returns the stored array itself, not a copy, so changes the caller makes to it show up in
	 * this config.
	 */
	public byte[] getReservedData() {
		return reserved;
	}

	/**
	 * Keeps the given array as is, with no copy and no length or null check. After this call the
	 * reserved block can be any length or null, unlike after the constructors or setInitValues.
	 */
	public void setReservedData(byte[] reservedData) {
		this.reserved = reservedData;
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
		return superviseEnrollment;
	}

	public void setSuperviseEnrollment(boolean superviseEnrollment) {
		this.superviseEnrollment = superviseEnrollment;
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

	public byte getStreamFormat() {
		return streamFormat;
	}

	public void setStreamFormat(byte streamFormat) {
		this.streamFormat = streamFormat;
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

	public byte getFlowControl() {
		return flowControl;
	}

	public void setFlowControl(byte flowControl) {
		this.flowControl = flowControl;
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

	/**
	 * Any float is accepted, including negative values; the no-argument constructor starts both
	 * margin ratios at 0.
	 */
	public void setTopBottomRatio(float topBottomRatio) {
		this.topBottomRatio = topBottomRatio;
	}
	
	
}
