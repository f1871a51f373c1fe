// The ring's health alarm parameters.
package com.lm.sdk.mode;

/**
 * Each value is stored as given and returned unchanged; a fresh instance reads 0 in every field.
 */
public class AlarmParamBean {
    /**
     * A signed byte, unlike the int fields below, so a value above 127 comes back negative unless
     * masked with 0xFF.
     */
    private byte alarmEnable;
    private int heartRateThreshold;
    private int stressThreshold;
    /**
     * The delay fields accept any int, including zero or negative minutes; any range check is left
     * to the caller.
     */
    private int walkDelayMinutes;
    private int runDelayMinutes;

    public byte getAlarmEnable() {
        return alarmEnable;
    }

    public void setAlarmEnable(byte alarmEnable) {
        this.alarmEnable = alarmEnable;
    }

    public int getHeartRateThreshold() {
        return heartRateThreshold;
    }

    public void setHeartRateThreshold(int heartRateThreshold) {
        this.heartRateThreshold = heartRateThreshold;
    }

    public int getStressThreshold() {
        return stressThreshold;
    }

    public void setStressThreshold(int stressThreshold) {
        this.stressThreshold = stressThreshold;
    }

    public int getWalkDelayMinutes() {
        return walkDelayMinutes;
    }

    public void setWalkDelayMinutes(int walkDelayMinutes) {
        this.walkDelayMinutes = walkDelayMinutes;
    }

    public int getRunDelayMinutes() {
        return runDelayMinutes;
    }

    public void setRunDelayMinutes(int runDelayMinutes) {
        this.runDelayMinutes = runDelayMinutes;
    }
}
