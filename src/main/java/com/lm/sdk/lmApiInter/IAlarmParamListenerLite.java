// Receives the ring's health alarm parameters.
package com.lm.sdk.lmApiInter;

import com.lm.sdk.mode.AlarmParamBean;

public interface IAlarmParamListenerLite {
    void result(AlarmParamBean alarmParamBean);
}
