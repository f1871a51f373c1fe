// Receives the ring's motor mode.
package com.lm.sdk.lmApiInter;

public interface IRingMotorModeListenerLite {
    void onRingMotorModeResult(int mode, int value);
}
