// Receives the ring's system control results.
package com.lm.sdk.lmApiInter;

public interface ISystemControlListenerLite {
    void reset();

    void setBlueToolName(boolean success);

    /**
     * The length arrives as a signed byte, so a value above 127 is negative unless masked with
     * 0xFF.
     */
    void readBlueToolName(byte length, String name);

    void getSerialNum(String serialNum);

    void setSerialNum(boolean success);

    void getCollection(int interval);

    void setCollection(boolean success);
}
