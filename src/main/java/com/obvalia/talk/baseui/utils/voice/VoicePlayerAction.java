package com.obvalia.talk.baseui.utils.voice;

/** What a voice view did with its voice: started it, went on after a pause, paused or stopped it. */
public enum VoicePlayerAction {
    kStart,
    kContinue,
    kPause,
    kStop
}
