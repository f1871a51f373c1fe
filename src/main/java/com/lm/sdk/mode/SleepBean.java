// A night's sleep worked out from history records, with its nap, phases and score.
package com.lm.sdk.mode;

import java.util.List;

public class SleepBean {
    private long startTime;
    private long endTime;
    private int sleepHours;
    private int sleepMinutes;
    private int allHours;
    private int allMinutes;
    private int hours;
    private int minutes;
    private long highTime;
    private long lowTime;
    private long ydTime;
    private long qxTime;
    private int wakeupCount;
    private int score;
    private List<HistoryDataBean> historyDataBeanList;

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setSleepHours(int sleepHours) {
        this.sleepHours = sleepHours;
    }

    public void setSleepMinutes(int sleepMinutes) {
        this.sleepMinutes = sleepMinutes;
    }

    public void setAllHours(int allHours) {
        this.allHours = allHours;
    }

    public void setAllMinutes(int allMinutes) {
        this.allMinutes = allMinutes;
    }

    public void setHours(int hours) {
        this.hours = hours;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public void setHighTime(long highTime) {
        this.highTime = highTime;
    }

    public void setLowTime(long lowTime) {
        this.lowTime = lowTime;
    }

    public void setYdTime(long ydTime) {
        this.ydTime = ydTime;
    }

    public void setQxTime(long qxTime) {
        this.qxTime = qxTime;
    }

    public void setWakeupCount(int wakeupCount) {
        this.wakeupCount = wakeupCount;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setHistoryDataBeanList(List<HistoryDataBean> historyDataBeanList) {
        this.historyDataBeanList = historyDataBeanList;
    }
}
