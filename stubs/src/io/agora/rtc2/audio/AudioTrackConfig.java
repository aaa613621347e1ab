package io.agora.rtc2.audio;

/** Stand-in for the Agora RTC SDK's AudioTrackConfig: settings of a custom audio track. */
public class AudioTrackConfig {
    public boolean enableLocalPlayback = true;
}
