// Receives whether a firmware update is available, with its version and description.
package com.lm.sdk.inter;

public interface ICheckOtaVersion {
    void checkVersionResult(boolean needUpdate, String version, String upgradeDescribe);
}
