package com.rendavel.rtc.rtc;

/**
 * Told once RTCEngine.init has finished; valid is false when the engine could not be set up.
 */
public interface InitSdkFinishCallback {
    void onFinish(boolean valid);
}
