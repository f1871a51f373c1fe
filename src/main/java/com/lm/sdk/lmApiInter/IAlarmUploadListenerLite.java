// Receives health alarms the ring uploads on its own.
package com.lm.sdk.lmApiInter;

public interface IAlarmUploadListenerLite {
    void onAlarmUpload(byte value1, byte value2, byte value3);
}
