package com.zego.zegoliveroom.callback;

import com.zego.zegoliveroom.entity.ZegoPlayStats;

/** Stand-in for the Zego LiveRoom SDK's extended player callback: first frames, remote device states, stats. */
public interface IZegoLivePlayerCallback2 extends IZegoLivePlayerCallback {
    void onPlayStatsUpdate(ZegoPlayStats stats);

    void onPlaySwitched(int error, String streamID);

    void onPlayVideoSuperResolutionUpdate(String streamID, int state, int errorCode);

    void onRecvRemoteAudioFirstFrame(String streamID);

    void onRecvRemoteVideoFirstFrame(String streamID);

    void onRemoteCameraStatusUpdate(String streamID, int status, int reason);

    void onRemoteMicStatusUpdate(String streamID, int status, int reason);

    void onRemoteSpeakerStatusUpdate(String streamID, int status, int reason);

    void onRenderRemoteVideoFirstFrame(String streamID);

    void onVideoDecoderError(int codecID, int errorCode, String streamID);
}
