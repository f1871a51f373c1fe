// Receives the ring's HID setting.
package com.lm.sdk.inter;

public interface IHIDListener {
    void setHIDSetting(boolean success);

    void getHIDSetting(byte type, byte key, byte value, byte extra);
}
