// Receives a temperature measurement's readings and errors.
package com.lm.sdk.lmApiInter;

public interface ITempListenerLite {
    void testing(int temp);

    void resultData(int temp);

    void error(int code);
}
