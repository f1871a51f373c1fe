// A vibration effect of the ring: intensity, loops and timing.
package com.lm.sdk.mode;

/**
 * Plain mutable holder; each getter returns the value last set, and every field is zero until set.
 */
public class VibrationEffectBean {
    /**
     * The three byte fields are signed, so a value above 127 must be passed as a cast:
     * setIntensity((byte) 200) stores -56, and getIntensity() & 0xFF gives 200 back.
     */
    private byte effectIndex;
    private byte loopCount;
    private byte intensity;
    private int vibrationDelay;
    private int pauseDelay;

    public byte getEffectIndex() {
        return effectIndex;
    }

    public void setEffectIndex(byte effectIndex) {
        this.effectIndex = effectIndex;
    }

    public byte getLoopCount() {
        return loopCount;
    }

    public void setLoopCount(byte loopCount) {
        this.loopCount = loopCount;
    }

    public byte getIntensity() {
        return intensity;
    }

    public void setIntensity(byte intensity) {
        this.intensity = intensity;
    }

    public int getVibrationDelay() {
        return vibrationDelay;
    }

    public void setVibrationDelay(int vibrationDelay) {
        this.vibrationDelay = vibrationDelay;
    }

    public int getPauseDelay() {
        return pauseDelay;
    }

    public void setPauseDelay(int pauseDelay) {
        this.pauseDelay = pauseDelay;
    }
}
