/*
 * Holds descriptive information about an iris device: product ID, name, serial number, binocular
 * flag, and numeric version, property and feature fields. It can be built empty, from a ready
 * IddkProductId, or from an int product ID. It can then be filled all at once by setInitValues or
 * field by field by setters. Only the product ID is held as a wrapper object; the rest are strings
 * and primitives.
 */
package com.evbefen.iddk.standard;

/**
 * A data structure that stores the information of an iris device.
 */
public class IddkDeviceInfo
{
    private IddkProductId productID;				//product ID 
    private String productName;			//Device name 
    private boolean isBinocular;
    private String serialNumber;		//Serial number String
    private int propertyFlag;				//Bit mask to be applied to access the device's special properties 
    private int kernelVersion;				//Version number of the Kernel application 
    private int kernelRevision;			//Revision number of the kernel application 
    private int deviceFeatures;

    
    
    /**
     * Strings start as empty rather than null, so getProductName and getSerialNumber return a
     * non-null value until a setter or setInitValues stores null.
     */
    public IddkDeviceInfo() {
        this.productID = new IddkProductId();
        this.productName = "";
        this.isBinocular = false;
        this.serialNumber = "";
        this.propertyFlag = 0;
        this.kernelVersion = 0;
        this.kernelRevision = 0;
        this.deviceFeatures = 0;
    }
    
    public IddkDeviceInfo(IddkProductId productID, String productName, 
                          boolean isBinocular, String sn, int propertyFlag, 
                          int kernelVersion, int kernelRevision, int deviceFeatures) 
    {
        // Stores the caller's IddkProductId object itself, so later in-place changes to it,
        // including those made by setInitValues or setProductId(int), are seen by both sides.
        this.productID = productID;
        this.productName = productName;
        this.isBinocular = isBinocular;
        this.serialNumber = sn;
        this.propertyFlag = propertyFlag;
        this.kernelVersion = kernelVersion;
        this.kernelRevision = kernelRevision;
        this.deviceFeatures = deviceFeatures;
    }
    
    public IddkDeviceInfo(int productID, String productName, boolean isBinocular, 
                          String sn, int propertyFlag, 
                          int kernelVersion, int kernelRevision, int deviceFeatures) 
    {
        // Builds a fresh IddkProductId from the int, so this instance does not share its wrapper
        // with the caller.
        this.productID =  new IddkProductId(productID);
        this.productName = productName;
        this.isBinocular = isBinocular;
        this.serialNumber = sn;
        this.propertyFlag = propertyFlag;
        this.kernelVersion = kernelVersion;
        this.kernelRevision = kernelRevision;
        this.deviceFeatures = deviceFeatures;
    }
    
    public void setInitValues (int productID, String productName, boolean isBinocular,
                               String sn, int propertyFlag, 
                               int kernelVersion, int kernelRevision, int deviceFeatures)
    {
        // Unlike the constructors, this updates the held product ID in place through setValue
        // rather than creating a new one, and throws NullPointerException if a null IddkProductId
        // was set earlier.
        this.productID.setValue(productID);
        this.productName = productName;
        this.isBinocular = isBinocular;
        this.serialNumber = sn;
        this.propertyFlag = propertyFlag;
        this.kernelVersion = kernelVersion;
        this.kernelRevision = kernelRevision;
        this.deviceFeatures = deviceFeatures;
    }

    /**
     * Returns the held wrapper itself, not a copy.
     */
    public IddkProductId getProductId() {
        return productID;
    }

    public void setProductId(IddkProductId productID) {
        this.productID = productID;
    }

    /**
     * Changes the current wrapper in place, so an object passed to setProductId(IddkProductId) or
     * returned earlier by getProductId reflects the new value.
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

    public boolean isBinocular() {
        return isBinocular;
    }

    public void setBinocular(boolean isBinocular) {
        this.isBinocular = isBinocular;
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
