package com.rendavel.audiosource;

/**
 * Stand-in for the audio-source library's AudioSourceConfig (the in-house microphone capture
 * library, not served anywhere): capture settings, 16 kHz mono by default.
 */
public class AudioSourceConfig {
    public int sampleRate = 16000;
    public int channels = 1;
}
