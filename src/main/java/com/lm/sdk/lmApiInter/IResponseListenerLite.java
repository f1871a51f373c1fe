// Receives the ring link's states, time-outs and raw replies.
package com.lm.sdk.lmApiInter;

public interface IResponseListenerLite {
    void lmBleConnecting(int state);

    void lmBleConnectionSucceeded(int state);

    void lmBleConnectionFailed(int state);

    void timeOut(String cmd);

    void saveData(String hexString);
}
