// Receives the ring's audio control results and recorded audio.
package com.lm.sdk.lmApiInter;

public interface IAudioListenerLite {
    void getControlAudioAdpcmResult(boolean success);

    void pushAudioInformationResult(boolean success);

    void TOUCH_AUDIO_FINISH_XUN_FEI();

    void recordingResult(boolean success);

    void getOfflineRecordingStatus(int status);

    /**
     * Audio arrives as PCM bytes with a stereo flag, sample rate and bits per sample, which are
     * needed to interpret those bytes.
     */
    void controlAudioResult(byte[] pcm, int stereo, int sampleRate, int bps);

    void controlAudioRawDataResult(int serialNumber, byte[] rawData);
}
