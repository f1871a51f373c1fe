// Receives blood pressure and blood sugar results from the web service.
package com.lm.sdk.inter;

public interface IWebBloodPressureAndSugarResult {
    void bloodPressureResult(String dbp, String sbp);

    void bloodSugarResult(String bloodSugar);

    void serviceError(String message);
}
