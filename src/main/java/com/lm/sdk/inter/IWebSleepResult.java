// Receives sleep data from the web service.
package com.lm.sdk.inter;

import com.lm.sdk.mode.Sleep2thBean;
import java.util.List;

public interface IWebSleepResult {
    void sleepDataSuccess(Sleep2thBean sleep);

    void sleepDataBatchSuccess(List<Sleep2thBean> sleeps);

    void error(String message);
}
