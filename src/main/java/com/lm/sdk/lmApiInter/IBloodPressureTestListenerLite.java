// Receives blood pressure test waveforms and motion calibration results.
package com.lm.sdk.lmApiInter;

public interface IBloodPressureTestListenerLite {
    void motionCalibration(byte result);

    void BPwaveformData(byte code, byte len, String data);
}
