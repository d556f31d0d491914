package com.evbefen.iddk.android;

/**
 *  Interface IddkFeature<br>
 *  IddkFeature constants define the possible values for the <b>feature</b><br>
 *  available on the connected device<br>
 */
public interface IddkFeature
{
	/**
	 *  IDDK_DEVICE_FEATURE_TEMPLATE_GENERATION: Template generation
	 */
    public final static int IDDK_DEVICE_FEATURE_TEMPLATE_GENERATION = 0x01;
    
    /**
     *  IDDK_DEVICE_FEATURE_TEMPLATE_COMPARISON: Template comparison
     */
    public final static int IDDK_DEVICE_FEATURE_TEMPLATE_COMPARISON =  0x02;
}
