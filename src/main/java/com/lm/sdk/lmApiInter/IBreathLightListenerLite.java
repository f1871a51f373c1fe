// Receives the ring's breath light result.
package com.lm.sdk.lmApiInter;

public interface IBreathLightListenerLite {
    void breathLight(byte result);
}
