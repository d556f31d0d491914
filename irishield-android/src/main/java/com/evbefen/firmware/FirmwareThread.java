package com.evbefen.firmware;

import com.evbefen.driver.UsbLog;
import com.evbefen.iddk.android.HIRICAMM;

/**
 * Runs one FirmwareProc call on its own thread; stopThread only clears the flag and waits, and
 * cannot interrupt a running Invoke. A caller that holds the params' lock waits on that lock, so
 * the proc can take it meanwhile.
 */
public class FirmwareThread extends Thread {
	private volatile boolean mRunning = false;
	private FirmwareProc mProc = null;
	private Object mParams = null;
	private HIRICAMM mDeviceHandle = null;
	
	public static final int INFINITE = -1;
	
	@Override
	protected void finalize()
	{
		// Waits up to 10 seconds for the thread to end when this object is collected.
		stopThread(10000); // 10 secs
	}

    public FirmwareThread()
    {
    	mRunning = false;
    }
    
    @Override
    public void run()
    {
    	// If stopThread runs before run starts, the proc is never invoked.
    	if((mProc != null) && (mRunning)) mProc.Invoke(mParams, mDeviceHandle);
    	mRunning = false;
    }
    
    public boolean isThreadRunning()
    {
    	return mRunning;
    }
    
    public void stopThread(int timeout)
    {
    	// Returns without waiting once run has finished, because run clears the flag itself.
    	if(!mRunning) return;
    	mRunning = false;
    	// Asked from the proc itself: it ends when it returns, so there is nothing to wait for.
    	if(currentThread() == this) return;
    	try {
    		if((mParams != null) && Thread.holdsLock(mParams))
    		{
    			// The proc takes the params' lock for each device call: wait on it, which lets
    			// the proc go on to see the flag, instead of joining while holding it.
    			for(long waited = 0; isAlive() && ((timeout == INFINITE) || (waited < timeout)); waited += 10)
    			{
    				mParams.wait(10);
    			}
    		}
    		else if(timeout == INFINITE)
    		{
    			join();
    		}
    		else
    		{
    			join(timeout);
    		}
			
    	}catch (InterruptedException e) {
			e.printStackTrace();
			UsbLog.writeToFile("Capture thread exception !", UsbLog.LEVEL_FIRMWARE);
		}
    }
    
    public boolean startThread(FirmwareProc proc, Object params, HIRICAMM deviceHandle)
    {
    	mRunning = false;
    	mProc = proc;
    	mParams = params;
    	mRunning = true;
    	mDeviceHandle = deviceHandle;
    	// Thread.start may be called only once, so a second startThread on the same object throws.
    	start();
    	return true;
    }
}
