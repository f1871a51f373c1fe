// Receives the ring's do-not-disturb mode.
package com.lm.sdk.lmApiInter;

public interface IDndModeListenerLite {
    void getDndModeResult(boolean enabled);
}
