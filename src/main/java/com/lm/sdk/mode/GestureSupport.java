// Which gesture controls the ring supports.
package com.lm.sdk.mode;

/**
 * Every flag defaults to false until its setter runs, so a fresh instance reports no gesture
 * support at all.
 */
public class GestureSupport {
    /**
     * Kept apart from the per-feature flags below; nothing here clears them when this one is
     * false, so checking it first is up to the caller.
     */
    private boolean gestureModeSupport;
    private boolean photograph;
    private boolean shortVideo;
    private boolean music;
    private boolean snapFingers;

    public void setGestureModeSupport(boolean gestureModeSupport) {
        this.gestureModeSupport = gestureModeSupport;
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

    public void setSnapFingers(boolean snapFingers) {
        this.snapFingers = snapFingers;
    }

    public boolean isMusic() {
        return music;
    }

    public boolean isSnapFingers() {
        return snapFingers;
    }

    public boolean isGestureModeSupport() {
        return gestureModeSupport;
    }

    public boolean isPhotograph() {
        return photograph;
    }

    public boolean isShortVideo() {
        return shortVideo;
    }
}
