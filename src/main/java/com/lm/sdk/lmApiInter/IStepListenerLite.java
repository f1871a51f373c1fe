// Receives the ring's step count.
package com.lm.sdk.lmApiInter;

public interface IStepListenerLite {
    void stepCount(int steps);

    void clearStepCount();
}
