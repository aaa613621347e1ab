package com.obvalia.talk.baseui.utils.voice;

/** A view that plays one voice, known by its path (a file or an url). */
public interface VoicePlayerTagInterface {
    String getUriTag();
}
