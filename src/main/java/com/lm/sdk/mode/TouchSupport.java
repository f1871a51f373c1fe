// Which touch controls the ring supports.
package com.lm.sdk.mode;

/**
 * Plain mutable holder of five flags; every flag starts false, so a capability reads as
 * unsupported until its setter is called with true.
 */
public class TouchSupport {
    /**
     * Kept as its own field, separate from the four control flags; setting any of those does not
     * check or change this one.
     */
    private boolean touchModeSupport;
    private boolean photograph;
    private boolean shortVideo;
    private boolean music;
    private boolean audio;

    public void setTouchModeSupport(boolean touchModeSupport) {
        this.touchModeSupport = touchModeSupport;
    }

    public void setPhotograph(boolean photograph) {
        this.photograph = photograph;
    }

    public void setShortVideo(boolean shortVideo) {
        this.shortVideo = shortVideo;
    }

    public void setMusic(boolean music) {
        this.music = music;
    }

    public void setAudio(boolean audio) {
        this.audio = audio;
    }

    public boolean isTouchModeSupport() {
        return touchModeSupport;
    }

    public boolean isPhotograph() {
        return photograph;
    }

    public boolean isMusic() {
        return music;
    }

    public boolean isAudio() {
        return audio;
    }

    public boolean isShortVideo() {
        return shortVideo;
    }
}
