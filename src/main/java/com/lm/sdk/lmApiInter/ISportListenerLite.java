// Receives sport mode readings.
package com.lm.sdk.lmApiInter;

public interface ISportListenerLite {
    void onSport(int type, int heart, int step, int distance, long time);
}
