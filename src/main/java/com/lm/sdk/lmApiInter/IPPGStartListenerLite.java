// Receives a PPG measurement's progress, waveforms, result and errors.
package com.lm.sdk.lmApiInter;

import java.util.List;

public interface IPPGStartListenerLite {
    void resultData(int sbp, int dbp, int value3, int value4);

    void waveformData(byte err, int len, String data, List<String[]> ppgData);

    void progress(byte progress);

    void success();

    void error(int code, String message);
}
