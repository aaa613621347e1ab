package com.rendavel.audiosource;

/**
 * Stand-in for the audio-source library's RendavelAudioSource (microphone capture; no microphone
 * here). start reports the capture as started but no frames reach the sink.
 */
public class RendavelAudioSource {
    private boolean started;

    public boolean start(AudioSourceConfig config, AudioSourceSink sink) {
        started = true;
        return true;
    }

    public boolean isStarted() {
        return started;
    }

    public void stop() {
        started = false;
    }
}
