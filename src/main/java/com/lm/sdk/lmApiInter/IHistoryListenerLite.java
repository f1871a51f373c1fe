// Receives the records of a history read and its outcome.
package com.lm.sdk.lmApiInter;

import com.lm.sdk.mode.HistoryDataBean;

public interface IHistoryListenerLite {
    void progress(double progress, HistoryDataBean bean);

    void success();

    void noNewDataAvailable();

    void error(int code);

    void clearHistory();
}
