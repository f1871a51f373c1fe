// An alarm clock of the ring: time, repetition, weekdays, on/off and its vibration and lighting effects.
package com.lm.sdk.mode;

/**
 * Each setter stores its value unchanged and each getter returns it; nothing checks ranges or ties
 * repetitiveType to weekday.
 */
public class AlarmClockBean {
    private long time;
    /**
     * This field and the other byte fields are signed, so codes above 127 read back negative
     * unless masked with 0xFF.
     */
    private byte repetitiveType;
    private byte vibrationEffect;
    private byte onOrOff;
    /**
     * The array is kept and returned by reference, not copied, so changing it after setWeekday or
     * getWeekday changes this alarm too.
     */
    private int[] weekday;
    private byte lightingEffect;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public byte getRepetitiveType() {
        return repetitiveType;
    }

    public void setRepetitiveType(byte repetitiveType) {
        this.repetitiveType = repetitiveType;
    }

    public byte getVibrationEffect() {
        return vibrationEffect;
    }

    public void setVibrationEffect(byte vibrationEffect) {
        this.vibrationEffect = vibrationEffect;
    }

    public byte getOnOrOff() {
        return onOrOff;
    }

    public void setOnOrOff(byte onOrOff) {
        this.onOrOff = onOrOff;
    }

    public int[] getWeekday() {
        return weekday;
    }

    public void setWeekday(int[] weekday) {
        this.weekday = weekday;
    }

    public byte getLightingEffect() {
        return lightingEffect;
    }

    public void setLightingEffect(byte lightingEffect) {
        this.lightingEffect = lightingEffect;
    }
}
