// Receives the ring's LED mode.
package com.lm.sdk.lmApiInter;

public interface IRingLedModeListenerLite {
    void onRingLedModeResult(int mode, int value);
}
