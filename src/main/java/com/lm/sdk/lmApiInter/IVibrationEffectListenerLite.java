// Receives the ring's vibration effects.
package com.lm.sdk.lmApiInter;

import com.lm.sdk.mode.VibrationEffectBean;
import java.util.List;

public interface IVibrationEffectListenerLite {
    void setVibrationEffectResult(boolean success);

    /**
     * Receives the whole effect list in one call; keeping the list or copying it is up to the
     * implementation.
     */
    void result(List<VibrationEffectBean> vibrationEffectBeans);
}
