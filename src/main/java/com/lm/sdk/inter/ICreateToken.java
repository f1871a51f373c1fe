// Receives the outcome of creating a web service token.
package com.lm.sdk.inter;

public interface ICreateToken {
    void getTokenSuccess();

    void error(String message);
}
