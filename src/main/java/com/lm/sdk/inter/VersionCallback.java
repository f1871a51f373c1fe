// Receives the firmware version check's result.
package com.lm.sdk.inter;

public interface VersionCallback {
    void success(String version, String upgradeDescribe);

    void error();
}
