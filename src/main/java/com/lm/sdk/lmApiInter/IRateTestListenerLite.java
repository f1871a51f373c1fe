// Receives the results of the communication rate tests.
package com.lm.sdk.lmApiInter;

public interface IRateTestListenerLite {
    void result(int value1, int value2);
}
