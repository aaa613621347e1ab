package com.obvalia.talk.baseui.utils.voice;

/** Hears what a voice view did with its voice. */
public interface VoicePlayerActionListener {
    void onAction(VoicePlayerTagInterface tag, VoicePlayerAction action);
}
