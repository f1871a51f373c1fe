// Receives the reply to a custom command as hex text.
package com.lm.sdk.inter;

public interface ICustomizeCmdListener {
    void cmdData(String hexString);
}
