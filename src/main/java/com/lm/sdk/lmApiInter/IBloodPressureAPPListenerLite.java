// Receives an app-driven blood pressure measurement's progress, readings and outcome.
package com.lm.sdk.lmApiInter;

public interface IBloodPressureAPPListenerLite {
    void resultData(int sbp, int dbp, int hr);

    void waveformData(byte err, byte len, String data);

    void progress(byte progress);

    void success();

    void stop();

    void error(int code);
}
