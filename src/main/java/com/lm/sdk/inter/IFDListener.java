// Receives the ring's key verification result and MCU id.
package com.lm.sdk.inter;

public interface IFDListener {
    void key_verification(byte result);

    void mcu_id_fd(byte[] cpuId);
}
