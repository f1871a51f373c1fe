// Receives time synchronisation and time read results.
package com.lm.sdk.lmApiInter;

public interface ISyncTimeListenerLite {
    void syncTime(boolean isSet, long timestamp, long timeZone);
}
