package com.rendavel.rtc.agora;

import com.obvalia.log.TKLog;

import io.agora.rtc2.Constants;
import io.agora.rtc2.IRtcEngineEventHandler;

/**
 * Turns the Agora engine's callbacks into the app's engine events: join and leave results go to
 * the engine's room state, the rest to its event listeners with Agora's int uids mapped back to the
 * app's user ids.
 */
class AgoraEventHandler extends IRtcEngineEventHandler {
    /** Agora's remote video state once frames are decoded. */
    private static final int REMOTE_VIDEO_STATE_DECODING = 2;

    private final RTCEngineAgora engine;

    AgoraEventHandler(RTCEngineAgora engine) {
        this.engine = engine;
    }

    /** An uid the engine has not mapped (such as a recorder) is read as unsigned. */
    private long userId(int uid) {
        try {
            return engine.resolveUserId(uid);
        } catch (NullPointerException e) {
            return uid & 0xFFFFFFFFL;
        }
    }

    private long roomId() {
        return engine.options != null ? engine.options.getRoomId() : 0;
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        TKLog.log("rtc", "agora join channel: " + channel + ", elapsed: " + elapsed);
        engine.notifyJoinRoom();
    }

    @Override
    public void onLeaveChannel(RtcStats stats) {
        engine.notifyLeaveRoom();
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        engine.getEventHandler().onPeerEnter(userId(uid));
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        TKLog.log("rtc", "agora user offline: " + userId(uid) + ", reason: " + reason);
    }

    @Override
    public void onError(int err) {
        engine.notifyError(false, err, "agora error");
    }

    @Override
    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
        engine.getEventHandler().onNetworkQuality(userId(uid), roomId(), txQuality, rxQuality);
    }

    @Override
    public void onFirstLocalVideoFrame(Constants.VideoSourceType source, int width, int height, int elapsed) {
        engine.getEventHandler().onFirstLocalVideoFrame(width, height);
    }

    @Override
    public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
        if (state == REMOTE_VIDEO_STATE_DECODING) {
            engine.getEventHandler().onRemoteVideoStarted(userId(uid), 0, 0);
        }
    }

    @Override
    public void onVideoSizeChanged(Constants.VideoSourceType source, int uid, int width, int height, int rotation) {
        engine.getEventHandler().onVideoSizeChanged(userId(uid), width, height);
    }

    @Override
    public void onAudioMixingFinished() {
        engine.getEventHandler().onAudioMixingFinished();
    }

    @Override
    public void onAudioMixingStateChanged(int state, int reason) {
        engine.getEventHandler().onAudioMixingStateChanged(state, reason);
    }

    @Override
    public void onAudioEffectFinished(int soundId) {
        engine.onPlayFinished(soundId);
    }
}
