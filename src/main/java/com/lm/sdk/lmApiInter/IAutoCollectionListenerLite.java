// Receives the ring's automatic collection setting result.
package com.lm.sdk.lmApiInter;

public interface IAutoCollectionListenerLite {
    void collectSetResult(byte value1, byte value2, byte value3);
}
