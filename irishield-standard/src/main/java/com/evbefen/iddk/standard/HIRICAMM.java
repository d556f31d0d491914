package com.evbefen.iddk.standard;

/**
 * Transport handler for accessing Evbefen Device.
 *
 */
public final class HIRICAMM {
    /**
     * Handle value supplied by the native layer; -1 marks a handle not yet opened.
     */
    private int handle;

    public HIRICAMM() {
        handle = -1;
    }
    public HIRICAMM(int handle) {
        this.handle = handle;
    }

    /**
     * Copies only the handle value, so both objects then refer to the same device connection. A
     * null argument gives -1.
     */
    public HIRICAMM(HIRICAMM hDevice) {
        if(null == hDevice)
            handle = -1;
        else {
            handle = hDevice.handle;
        }
    }

    /** Get the handle of the connection to the iris camera. */
    public int getHandle() {
        return handle;
    }
    /** Set the handle of the connection to the iris camera.*/
    public void setHandle(int _handle) {
        handle = _handle;
    }
    /**
     * Two instances are equal when their handle values are equal, whatever the object identity;
     * hashCode is the handle, so equal instances hash alike.
     */
    @Override
    public boolean equals(Object obj) {
        if(null != obj && obj instanceof HIRICAMM)
        {
            if(handle == ((HIRICAMM)obj).handle)
            {
                return true;
            }
            return false;
        }else
            return false;
    }

    @Override
    public int hashCode() {
        return handle;
    }
}
