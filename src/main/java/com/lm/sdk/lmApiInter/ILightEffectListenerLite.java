// Receives the ring's light effects.
package com.lm.sdk.lmApiInter;

import com.lm.sdk.mode.LightEffectBean;
import java.util.List;

public interface ILightEffectListenerLite {
    void setLightEffectResult(boolean success);

    /**
     * Reads deliver the full list, while writes report only a success flag through
     * setLightEffectResult.
     */
    void result(List<LightEffectBean> lightEffectBeans);
}
