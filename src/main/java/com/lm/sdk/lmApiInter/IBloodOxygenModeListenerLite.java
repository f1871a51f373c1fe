// Receives the ring's blood oxygen mode setting.
package com.lm.sdk.lmApiInter;

public interface IBloodOxygenModeListenerLite {
    void setBloodOxygenModeResult(boolean success);

    void getBloodOxygenModeResult(int mode);
}
