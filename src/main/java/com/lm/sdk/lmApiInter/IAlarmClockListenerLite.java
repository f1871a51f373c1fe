// Receives the ring's alarm clock and holiday settings.
package com.lm.sdk.lmApiInter;

import com.lm.sdk.mode.AlarmClockBean;
import com.lm.sdk.mode.HolidayResult;
import java.util.List;

public interface IAlarmClockListenerLite {
    void result(List<AlarmClockBean> alarmClockBeans);

    void setAlarmResult(boolean success);

    void holidayResult(HolidayResult holidayResult);

    void setHolidayResult(boolean success);
}
