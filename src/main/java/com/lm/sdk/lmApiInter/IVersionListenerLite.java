// Receives the ring's software and hardware versions.
package com.lm.sdk.lmApiInter;

public interface IVersionListenerLite {
    void versionResult(String software, String hardware);
}
