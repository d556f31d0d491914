package com.evbefen.iddk.standard;

import java.util.ArrayList;

/**
 * This is the callback function that is invoked when a image is made 
 * available asynchronously. It should be careful attention to execute 
 * long time operation inside this function because it causes the 
 * malfunction of the capture flow.
 */
public interface IddkCaptureProc 
{
    /**
     * The list may carry more than one image per call; captureState and result describe the state
     * at the moment of the call.
     */
    public void invoke(ArrayList<IddkImage> image, IddkCaptureStatus captureState, IddkResult result);
}
