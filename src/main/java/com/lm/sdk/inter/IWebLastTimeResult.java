// Receives the time of the user's last history record on the web service.
package com.lm.sdk.inter;

public interface IWebLastTimeResult {
    void userLastHistoryTime(long time);

    void error(String message);
}
