// Receives the ring's linear motor target.
package com.lm.sdk.lmApiInter;

public interface ILinearMotorTargetListenerLite {
    void getTargetResult(int target);

    void setTargetResult(boolean success);
}
