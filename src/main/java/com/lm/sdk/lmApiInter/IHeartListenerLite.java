// Receives a heart measurement's progress, readings and outcome.
package com.lm.sdk.lmApiInter;

import java.util.List;

public interface IHeartListenerLite {
    void resultData(int heart, int hrv, int stress, int temp);

    /**
     * The results list is wildcard-typed, so a receiver can read its elements only as Object and
     * must cast them before use.
     */
    void waveformData(int err, int len, String data, List<?> results);

    void rriData(int err, int rrCount, String data);

    void progress(int progress);

    void success();

    void stopHeart();

    void error(int code, String message);
}
