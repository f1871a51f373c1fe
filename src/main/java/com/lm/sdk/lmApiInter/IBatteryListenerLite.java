// Receives the ring's battery level, queried or pushed.
package com.lm.sdk.lmApiInter;

public interface IBatteryListenerLite {
    void battery(int status, int battery);

    void battery_push(int status, int battery);
}
