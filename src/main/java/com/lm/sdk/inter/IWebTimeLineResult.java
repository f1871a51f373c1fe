// Receives history samples of a time line from the web service.
package com.lm.sdk.inter;

import com.lm.sdk.mode.HistoryDataBean;
import java.util.List;

public interface IWebTimeLineResult {
    void timelineResult(List<HistoryDataBean> list);

    void serviceError(String message);
}
