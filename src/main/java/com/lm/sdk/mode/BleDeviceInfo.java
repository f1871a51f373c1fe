// A ring found by a Bluetooth scan, with what its advertisement tells.
package com.lm.sdk.mode;

import android.bluetooth.BluetoothDevice;

/**
 * The device and RSSI are fixed by the constructor and have no setters; the other four fields read
 * null or 0 until their setters run.
 */
public class BleDeviceInfo {
    private BluetoothDevice device;
    /**
     * Holds the value passed at construction; this class never refreshes it, so a later scan needs
     * a new instance.
     */
    private int rssi;
    private String hidDevice;
    private int communicationProtocolVersion;
    /**
     * The indicator fields and the protocol version are plain ints stored without checks, so any
     * decoding of their values is done outside this class.
     */
    private int bindingIndicatorBit;
    private int chargingIndicator;

    public BleDeviceInfo(BluetoothDevice device, int rssi) {
        this.device = device;
        this.rssi = rssi;
    }

    public String getHidDevice() {
        return hidDevice;
    }

    public void setHidDevice(String hidDevice) {
        this.hidDevice = hidDevice;
    }

    public int getCommunicationProtocolVersion() {
        return communicationProtocolVersion;
    }

    public void setCommunicationProtocolVersion(int communicationProtocolVersion) {
        this.communicationProtocolVersion = communicationProtocolVersion;
    }

    public int getBindingIndicatorBit() {
        return bindingIndicatorBit;
    }

    public void setBindingIndicatorBit(int bindingIndicatorBit) {
        this.bindingIndicatorBit = bindingIndicatorBit;
    }

    public int getChargingIndicator() {
        return chargingIndicator;
    }

    public void setChargingIndicator(int chargingIndicator) {
        this.chargingIndicator = chargingIndicator;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public int getRssi() {
        return rssi;
    }
}
