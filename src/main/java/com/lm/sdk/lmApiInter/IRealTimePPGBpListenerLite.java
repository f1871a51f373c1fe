// Receives a real-time PPG blood pressure measurement's progress and results.
package com.lm.sdk.lmApiInter;

public interface IRealTimePPGBpListenerLite {
    void progress(int progress);

    void bpResult(int result);

    void resultData(String data);

    void stopRealTimeBP();
}
