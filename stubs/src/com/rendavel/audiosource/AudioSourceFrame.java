package com.rendavel.audiosource;

/**
 * Stand-in for the audio-source library's AudioSourceFrame: one block of captured PCM.
 */
public class AudioSourceFrame {
    private final byte[] data;
    private final int sampleRate;
    private final int channels;
    private final long timestamp;

    public AudioSourceFrame(byte[] data, int sampleRate, int channels, long timestamp) {
        this.data = data;
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.timestamp = timestamp;
    }

    public byte[] getData() {
        return data;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannels() {
        return channels;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
