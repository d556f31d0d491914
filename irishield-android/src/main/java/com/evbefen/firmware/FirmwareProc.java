package com.evbefen.firmware;

import com.evbefen.iddk.android.HIRICAMM;

public interface FirmwareProc {
    /**
     * Runs the firmware procedure for one command block on the given device handle.
     */
    public void Invoke(Object commandBlk, HIRICAMM cusbinterface);
}
