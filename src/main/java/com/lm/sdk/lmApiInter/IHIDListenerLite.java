// Receives the ring's HID settings and supported HID codes.
package com.lm.sdk.lmApiInter;

import com.lm.sdk.mode.GestureSupport;
import com.lm.sdk.mode.TouchSupport;

public interface IHIDListenerLite {
    void setHIDResut(boolean success);

    void getHIDInfo(byte touch, byte gesture, byte system);

    void getHidCode(boolean clockwise, TouchSupport touchSupport, GestureSupport gestureSupport);
}
