/*
 * Declares only these callbacks, each with an empty body; the TRTC SDK's listener has many more
 * events.
 */
package com.tencent.trtc;

import android.os.Bundle;

import java.util.ArrayList;

/** Stand-in for the Tencent TRTC SDK's listener: the events TRTCCloud reports, all optional. */
public abstract class TRTCCloudListener {
    public void onEnterRoom(long result) {
    }

    public void onExitRoom(int reason) {
    }

    public void onError(int errCode, String errMsg, Bundle extraInfo) {
    }

    public void onFirstAudioFrame(String userId) {
    }

    public void onSendFirstLocalAudioFrame() {
    }

    public void onNetworkQuality(TRTCCloudDef.TRTCQuality localQuality,
                                 ArrayList<TRTCCloudDef.TRTCQuality> remoteQuality) {
    }

    public void onRecvCustomCmdMsg(String userId, int cmdID, int seq, byte[] message) {
    }

    public void onRemoteUserEnterRoom(String userId) {
    }

    public void onRemoteUserLeaveRoom(String userId, int reason) {
    }
}
