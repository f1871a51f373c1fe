// Receives the outcome of a history upload to the web service.
package com.lm.sdk.inter;

public interface IWebHistoryResult {
    void updateHistoryFinish();

    void serviceError(String message);
}
