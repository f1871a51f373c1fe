// Receives a plain success or failure reply from the ring.
package com.lm.sdk.lmApiInter;

public interface ICommonResultListenerLite {
    void success();

    void fail();
}
