package io.agora.rtc2;

/** Stand-in for the Agora RTC SDK's RtcEngineEx; RtcEngine.create returns one. */
public class RtcEngineEx extends RtcEngine {
    RtcEngineEx(RtcEngineConfig config) {
        super(config);
    }
}
