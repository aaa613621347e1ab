/*
 * Callbacks cover channel membership, errors, network quality, video and audio playback.
 */
package io.agora.rtc2;

/**
 * Stand-in for the Agora RTC SDK's IRtcEngineEventHandler: the engine's callbacks, each empty
 * until overridden. The stand-in engine calls onJoinChannelSuccess and onLeaveChannel.
 */
public abstract class IRtcEngineEventHandler {
    /**
     * Only totalDuration here; Agora's RtcStats carries many more statistics.
     */
    public static class RtcStats {
        public int totalDuration;
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onLeaveChannel(RtcStats stats) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onError(int err) {
    }

    public void onConnectionLost() {
    }

    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
    }

    public void onFirstLocalVideoFrame(Constants.VideoSourceType source, int width, int height, int elapsed) {
    }

    public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
    }

    public void onVideoSizeChanged(Constants.VideoSourceType source, int uid, int width, int height, int rotation) {
    }

    public void onAudioMixingFinished() {
    }

    public void onAudioMixingStateChanged(int state, int reason) {
    }

    public void onAudioEffectFinished(int soundId) {
    }
}
