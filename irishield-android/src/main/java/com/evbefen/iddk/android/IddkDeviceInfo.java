package com.evbefen.iddk.android;

/**
 * This object contains information about an iris device.
 *
 */
public class IddkDeviceInfo {
	private IddkProductId productID; 	//IDDK product ID
	private String productName; 		//Product name
	private int deviceTypeID; 			//Device type ID
	private String serialNumber; 		//Device serial number
	private int propertyFlag; 			//Device property
	private int kernelVersion; 			//Device kernel version
	private int kernelRevision; 		//Device kernel revision
	private int deviceFeatures; 		//Device features flags
	
	/**
	 * Empty defaults: a fresh IddkProductId, empty strings and zero numbers, so no field is null.
	 */
	public IddkDeviceInfo()
	{
		productID = new IddkProductId();
		productName =  "";
		deviceTypeID = 0;
		serialNumber = ""; 
		propertyFlag = 0;
		kernelVersion = 0;
		kernelRevision = 0;
		deviceFeatures = 0;
	}
	
	/**
	 * The constructor
	 * @param productID Product ID
	 * @param productName Product name
	 * @param deviceTypeID Device type ID
	 * @param serialNumber Kernel serial number
	 * @param propertyFlag Property flag
	 * @param kernelVersion Kernel version
	 * @param kernelRevision Kernel revision
	 * @param deviceFeatures Device supported features
	 */
	public IddkDeviceInfo(IddkProductId productID, String productName, int deviceTypeID, String serialNumber, int propertyFlag, int kernelVersion, int kernelRevision, int deviceFeatures) {
		// Keeps the caller's IddkProductId object itself. Later setProductId(int) or setInitValues
		// calls will change that shared object.
		this.productID = productID;
		this.productName = productName;
		this.deviceTypeID = deviceTypeID;
		this.serialNumber = serialNumber;
		this.propertyFlag = propertyFlag;
		this.kernelVersion = kernelVersion;
		this.kernelRevision = kernelRevision;
		this.deviceFeatures = deviceFeatures;
	}
	
	/**
	 * The constructor
	 * @param productID Product ID
	 * @param productName Product name
	 * @param deviceTypeID Device type ID
	 * @param serialNumber Kernel serial number
	 * @param propertyFlag Property flag
	 * @param kernelVersion Kernel version
	 * @param kernelRevision Kernel revision
	 * @param deviceFeatures Device supported features
	 */
	public IddkDeviceInfo(int productID, String productName, int deviceTypeID, String serialNumber, int propertyFlag, int kernelVersion, int kernelRevision, int deviceFeatures) {
		// Wraps the raw int in a new IddkProductId owned only by this object.
		this.productID = new IddkProductId(productID);
		this.productName = productName;
		this.deviceTypeID = deviceTypeID;
		this.serialNumber = serialNumber;
		this.propertyFlag = propertyFlag;
		this.kernelVersion = kernelVersion;
		this.kernelRevision = kernelRevision;
		this.deviceFeatures = deviceFeatures;
	}


	
	/**
	 * Unlike the constructors, writes the product ID into the existing IddkProductId through
	 * setValue instead of replacing it. Anyone holding that object sees the change.
	 */
	public void setInitValues(int productID, String productName, int deviceTypeID, String serialNumber, int propertyFlag, int kernelVersion, int kernelRevision, int deviceFeatures)
	{
		this.productID.setValue(productID);
		this.productName = productName;
		this.deviceTypeID = deviceTypeID;
		this.serialNumber = serialNumber;
		this.propertyFlag = propertyFlag;
		this.kernelVersion = kernelVersion;
		this.kernelRevision = kernelRevision;
		this.deviceFeatures = deviceFeatures;
	}
	
	public IddkProductId getProductId() {
		return productID;
	}
	/**
	 * Replaces the held object; later int-based updates then modify the object passed here.
	 */
	public void setProductId(IddkProductId productID) {
		this.productID = productID;
	}
	/**
	 * Changes the held IddkProductId in place rather than creating a new one.
	 */
	public void setProductId(int productID) {
		this.productID.setValue(productID);
	}
	public String getProductName() {
		return productName;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public int getDeviceTypeID() {
		return deviceTypeID;
	}
	public void setDeviceTypeID(int deviceTypeID) {
		this.deviceTypeID = deviceTypeID;
	}
	public String getSerialNumber() {
		return serialNumber;
	}
	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}
	public int getPropertyFlag() {
		return propertyFlag;
	}
	public void setPropertyFlag(int propertyFlag) {
		this.propertyFlag = propertyFlag;
	}
	public int getKernelVersion() {
		return kernelVersion;
	}
	public void setKernelVersion(int kernelVersion) {
		this.kernelVersion = kernelVersion;
	}
	public int getKernelRevision() {
		return kernelRevision;
	}
	public void setKernelRevision(int kernelRevision) {
		this.kernelRevision = kernelRevision;
	}
	public int getDeviceFeatures() {
		return deviceFeatures;
	}
	public void setDeviceFeatures(int deviceFeatures) {
		this.deviceFeatures = deviceFeatures;
	}
}
