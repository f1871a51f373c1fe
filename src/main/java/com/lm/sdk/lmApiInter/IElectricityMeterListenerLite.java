// Receives the ring's electricity meter readings.
package com.lm.sdk.lmApiInter;

public interface IElectricityMeterListenerLite {
    void battery(int value1, int value2, int value3, int value4, int value5, int value6);
}
