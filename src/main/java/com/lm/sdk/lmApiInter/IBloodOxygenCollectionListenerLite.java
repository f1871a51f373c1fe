// Receives the ring's blood oxygen collection period settings.
package com.lm.sdk.lmApiInter;

public interface IBloodOxygenCollectionListenerLite {
    void setBloodOxygenCollectionResult(boolean success);

    void getBloodOxygenCollectionResult(int startTime, int endTime);
}
