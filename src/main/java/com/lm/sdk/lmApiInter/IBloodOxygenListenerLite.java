// Receives a blood oxygen measurement's progress, readings and outcome.
package com.lm.sdk.lmApiInter;

import java.util.List;

public interface IBloodOxygenListenerLite {
    void resultData(int heart, int q2, int temp);

    void waveformData(int err, int len, String data, List<?> results);

    void progress(int progress);

    void success();

    void stopQ2();

    void error(int code, String message);
}
