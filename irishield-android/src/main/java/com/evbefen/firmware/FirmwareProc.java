package com.evbefen.firmware;

import com.evbefen.iddk.android.HIRICAMM;

public interface FirmwareProc {
    /**
     * Runs the procedure with the params and device handle that FirmwareThread.startThread was
     * given.
     */
    public void Invoke(Object pParam, HIRICAMM hDevice);
}
