// Receives the firmware list from the web service.
package com.lm.sdk.inter;

import com.lm.sdk.mode.FirmwareBean;
import java.util.List;

public interface IWebFirmwareListResult {
    void firmwareListResult(List<FirmwareBean> list);

    void serviceError(String message);
}
