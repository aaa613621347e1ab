package io.agora.rtc2;

/** Stand-in for the Agora RTC SDK's ChannelMediaOptions: what a join publishes. */
public class ChannelMediaOptions {
    public Boolean publishMicrophoneTrack;
    public Boolean publishCustomAudioTrack;
    public Integer publishCustomAudioTrackId;
}
