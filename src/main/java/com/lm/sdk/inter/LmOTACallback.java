// Receives a firmware update's progress, device states and completion.
package com.lm.sdk.inter;

public interface LmOTACallback {
    void onProgress(int currentPart, int progress);

    void onDeviceStateChange(int state);

    void onComplete();
}
