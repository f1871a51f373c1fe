// Stand-in for the unserved Phyplus OTA library: upgrade progress callback.
package com.phy.otalib.ble;

import com.phy.otalib.model.PhyDevice;

public interface OTACallback {
    void onComplete(int updateResult, PhyDevice phyDevice);

    void onDeviceStateChange(int status);

    void onProgress(int currentPart, int total);
}
