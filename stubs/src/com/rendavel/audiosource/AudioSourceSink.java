package com.rendavel.audiosource;

/**
 * Stand-in for the audio-source library's AudioSourceSink: receives captured frames and errors.
 */
public interface AudioSourceSink {
    void onFrame(AudioSourceFrame frame);

    void onError(int error, String errorMsg);
}
