// Receives the ring's linear motor count.
package com.lm.sdk.lmApiInter;

public interface ILinearMotorCountListenerLite {
    void onCountResult(int count);

    void onClearResult(boolean success);
}
