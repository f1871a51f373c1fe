// Receives the error code of the ring's one-key test.
package com.lm.sdk.lmApiInter;

public interface IOneTestListenerLite {
    void oneTestErrorCode(int code);
}
