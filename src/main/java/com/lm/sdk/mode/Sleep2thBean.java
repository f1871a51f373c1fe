// A night's sleep as the web service reports it: its date, its start and end (seconds) and its
// minutes awake, in light, deep and REM sleep.
package com.lm.sdk.mode;

public class Sleep2thBean {
    private String date;
    private long startTime;
    private long endTime;
    private int awakeMinutes;
    private int lightMinutes;
    private int deepMinutes;
    private int remMinutes;

    public String getDate() {
        return date;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getAwakeMinutes() {
        return awakeMinutes;
    }

    public int getLightMinutes() {
        return lightMinutes;
    }

    public int getDeepMinutes() {
        return deepMinutes;
    }

    public int getRemMinutes() {
        return remMinutes;
    }
}
