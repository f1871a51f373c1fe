// A light effect of the ring: two phases of brightness, steps and loops.
package com.lm.sdk.mode;

/**
 * Both phases share one layout of seven ints: mode, loop count, three brightness levels and two
 * step delays. All are stored without range checks, so any limit is up to the caller.
 */
public class LightEffectBean {
    /**
     * Tells which effect these settings belong to; nothing here checks it against any count of
     * effects.
     */
    private int effectIndex;
    private int firstMode;
    private int firstLoopCount;
    /**
     * Start, middle and end brightness are independent ints, and nothing requires start <= middle
     * or any other order among them.
     */
    private int firstStartBrightness;
    private int firstMiddleBrightness;
    private int firstEndBrightness;
    /**
     * The rise and fall delays are separate fields, so setting one leaves the other unchanged.
     */
    private int firstRiseStepDelay;
    private int firstFallStepDelay;
    /**
     * The second phase mirrors the first field for field; a setting added to one phase needs its
     * twin in the other to keep the layouts matched.
     */
    private int secondMode;
    private int secondLoopCount;
    private int secondStartBrightness;
    private int secondMiddleBrightness;
    private int secondEndBrightness;
    private int secondRiseStepDelay;
    private int secondFallStepDelay;

    public int getEffectIndex() {
        return effectIndex;
    }

    /**
     * Stores any int, negative ones included; before this runs the field reads 0.
     */
    public void setEffectIndex(int effectIndex) {
        this.effectIndex = effectIndex;
    }

    public int getFirstMode() {
        return firstMode;
    }

    public void setFirstMode(int firstMode) {
        this.firstMode = firstMode;
    }

    public int getFirstLoopCount() {
        return firstLoopCount;
    }

    public void setFirstLoopCount(int firstLoopCount) {
        this.firstLoopCount = firstLoopCount;
    }

    public int getFirstStartBrightness() {
        return firstStartBrightness;
    }

    public void setFirstStartBrightness(int firstStartBrightness) {
        this.firstStartBrightness = firstStartBrightness;
    }

    public int getFirstMiddleBrightness() {
        return firstMiddleBrightness;
    }

    public void setFirstMiddleBrightness(int firstMiddleBrightness) {
        this.firstMiddleBrightness = firstMiddleBrightness;
    }

    public int getFirstEndBrightness() {
        return firstEndBrightness;
    }

    public void setFirstEndBrightness(int firstEndBrightness) {
        this.firstEndBrightness = firstEndBrightness;
    }

    public int getFirstRiseStepDelay() {
        return firstRiseStepDelay;
    }

    public void setFirstRiseStepDelay(int firstRiseStepDelay) {
        this.firstRiseStepDelay = firstRiseStepDelay;
    }

    public int getFirstFallStepDelay() {
        return firstFallStepDelay;
    }

    public void setFirstFallStepDelay(int firstFallStepDelay) {
        this.firstFallStepDelay = firstFallStepDelay;
    }

    public int getSecondMode() {
        return secondMode;
    }

    /**
     * The second phase's setters are independent of the first's, so copying a whole effect takes
     * all fifteen setters.
     */
    public void setSecondMode(int secondMode) {
        this.secondMode = secondMode;
    }

    public int getSecondLoopCount() {
        return secondLoopCount;
    }

    public void setSecondLoopCount(int secondLoopCount) {
        this.secondLoopCount = secondLoopCount;
    }

    public int getSecondStartBrightness() {
        return secondStartBrightness;
    }

    public void setSecondStartBrightness(int secondStartBrightness) {
        this.secondStartBrightness = secondStartBrightness;
    }

    public int getSecondMiddleBrightness() {
        return secondMiddleBrightness;
    }

    public void setSecondMiddleBrightness(int secondMiddleBrightness) {
        this.secondMiddleBrightness = secondMiddleBrightness;
    }

    public int getSecondEndBrightness() {
        return secondEndBrightness;
    }

    public void setSecondEndBrightness(int secondEndBrightness) {
        this.secondEndBrightness = secondEndBrightness;
    }

    public int getSecondRiseStepDelay() {
        return secondRiseStepDelay;
    }

    public void setSecondRiseStepDelay(int secondRiseStepDelay) {
        this.secondRiseStepDelay = secondRiseStepDelay;
    }

    public int getSecondFallStepDelay() {
        return secondFallStepDelay;
    }

    /**
     * Last setter; a fresh bean has every field at 0, so an unset phase reads as mode 0 with zero
     * loops.
     */
    public void setSecondFallStepDelay(int secondFallStepDelay) {
        this.secondFallStepDelay = secondFallStepDelay;
    }
}
