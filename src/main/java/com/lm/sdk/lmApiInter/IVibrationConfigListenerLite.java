// Receives the ring's vibration configuration.
package com.lm.sdk.lmApiInter;

public interface IVibrationConfigListenerLite {
    /**
     * All four settings arrive together as plain ints, and no range is enforced at this level.
     */
    void getVibrationConfigResult(int vibrationMode, int effectIndex, int vibrationTimes, int vibrationIntensity);

    void setVibrationConfigResult(boolean success);
}
