// Told when a PPG measurement stops.
package com.lm.sdk.lmApiInter;

public interface IPPGStopListenerLite {
    void stop();
}
