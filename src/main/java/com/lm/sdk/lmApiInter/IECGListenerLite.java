// Receives the ring's ECG lead II samples.
package com.lm.sdk.lmApiInter;

public interface IECGListenerLite {
    void result(int sampleRate, int[] leadIIData);
}
