// Stand-in for the unserved Phyplus OTA library: a device queued for upgrade.
package com.phy.otalib.model;

import android.bluetooth.BluetoothDevice;

public class PhyDevice {
    private final BluetoothDevice device;
    private final boolean connected;
    private final int rssi;

    public PhyDevice(BluetoothDevice device, boolean connected, int rssi) {
        this.device = device;
        this.connected = connected;
        this.rssi = rssi;
    }
}
