// Receives the user's current steps from the web service.
package com.lm.sdk.inter;

public interface IWebStepResult {
    void getCurrentSteps(Double steps);

    void error(String message);
}
