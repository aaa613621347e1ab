package com.obvalia.talk.baseui.utils.voice;

/** Where the shared voice player is: idle, loading a file, playing it, paused, or played to the end. */
public enum VoicePlayerStatus {
    kIdle,
    kPreparing,
    kPlaying,
    kPause,
    kComplete
}
