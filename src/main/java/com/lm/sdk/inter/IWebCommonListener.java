// Receives a web service call's success or error.
package com.lm.sdk.inter;

public interface IWebCommonListener {
    void success();

    void error(int code, String message);
}
