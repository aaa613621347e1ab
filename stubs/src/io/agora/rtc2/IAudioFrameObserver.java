package io.agora.rtc2;

/** Stand-in for the Agora RTC SDK's IAudioFrameObserver (raw audio taps; none run here). */
public interface IAudioFrameObserver {
}
