// Receives a firmware update's description, progress and outcome.
package com.lm.sdk.inter;

public interface LmOtaProgressListener {
    void upgradeDescribe(String describe);

    void onProgress(int progress);

    void isLatestVersion();

    void onComplete();

    void error(String message);
}
