// A night's sleep worked out from history records, with its nap, phases and score.
package com.lm.sdk.mode;

import java.util.List;

/**
 * Only stores values. The duration pairs sleepHours/sleepMinutes, allHours/allMinutes and
 * hours/minutes are set separately, so nothing here keeps minutes below 60 or derives them from
 * startTime and endTime.
 */
public class SleepBean {
    private long startTime;
    private long endTime;
    private int sleepHours;
    private int sleepMinutes;
    private int allHours;
    private int allMinutes;
    private int hours;
    private int minutes;
    /**
     * highTime, lowTime, ydTime and qxTime are long totals set by callers; nothing here checks
     * that they add up to the span from startTime to endTime.
     */
    private long highTime;
    private long lowTime;
    private long ydTime;
    private long qxTime;
    /**
     * An int count with no bound; a fresh bean reports 0.
     */
    private int wakeupCount;
    /**
     * Stored as given with no range check; 0 is also the value before setScore runs, so a 0 score
     * cannot tell an unset bean from a real result.
     */
    private int score;
    /**
     * Kept by reference and null until set; adding to the caller's list afterwards changes this
     * bean's records too.
     */
    private List<HistoryDataBean> historyDataBeanList;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getSleepHours() {
        return sleepHours;
    }

    public void setSleepHours(int sleepHours) {
        this.sleepHours = sleepHours;
    }

    public int getSleepMinutes() {
        return sleepMinutes;
    }

    public void setSleepMinutes(int sleepMinutes) {
        this.sleepMinutes = sleepMinutes;
    }

    public int getAllHours() {
        return allHours;
    }

    public void setAllHours(int allHours) {
        this.allHours = allHours;
    }

    public int getAllMinutes() {
        return allMinutes;
    }

    public void setAllMinutes(int allMinutes) {
        this.allMinutes = allMinutes;
    }

    public int getHours() {
        return hours;
    }

    public void setHours(int hours) {
        this.hours = hours;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public long getHighTime() {
        return highTime;
    }

    public void setHighTime(long highTime) {
        this.highTime = highTime;
    }

    public long getLowTime() {
        return lowTime;
    }

    public void setLowTime(long lowTime) {
        this.lowTime = lowTime;
    }

    public long getYdTime() {
        return ydTime;
    }

    public void setYdTime(long ydTime) {
        this.ydTime = ydTime;
    }

    public long getQxTime() {
        return qxTime;
    }

    public void setQxTime(long qxTime) {
        this.qxTime = qxTime;
    }

    public int getWakeupCount() {
        return wakeupCount;
    }

    public void setWakeupCount(int wakeupCount) {
        this.wakeupCount = wakeupCount;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public List<HistoryDataBean> getHistoryDataBeanList() {
        return historyDataBeanList;
    }

    /**
     * Replaces the reference, so passing null clears the records.
     */
    public void setHistoryDataBeanList(List<HistoryDataBean> historyDataBeanList) {
        this.historyDataBeanList = historyDataBeanList;
    }
}
