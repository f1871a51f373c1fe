// Receives a blood pressure measurement's progress, waveform, result and errors.
package com.lm.sdk.lmApiInter;

import com.lm.sdk.mode.GreenAndIrBean;

public interface IBloodPressureListenerLite {
    void progress(byte progress);

    void error(byte state, String message);

    void bpResultData(GreenAndIrBean bean);

    void waveformData(byte packetIndex, byte subpackageNum, String data);

    void stopBloodPressure();
}
