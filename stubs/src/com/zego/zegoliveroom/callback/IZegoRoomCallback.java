package com.zego.zegoliveroom.callback;

import com.zego.zegoliveroom.entity.ZegoRoomInfo;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;

import java.util.HashMap;

/** Stand-in for the Zego LiveRoom SDK's room callback: connection, stream and room events. */
public interface IZegoRoomCallback {
    void onKickOut(int reason, String roomID, String customReason);

    void onDisconnect(int errorCode, String roomID);

    void onReconnect(int errorCode, String roomID);

    void onTempBroken(int errorCode, String roomID);

    void onStreamUpdated(int type, ZegoStreamInfo[] listStream, String roomID);

    void onStreamExtraInfoUpdated(ZegoStreamInfo[] listStream, String roomID);

    void onRecvCustomCommand(String userID, String userName, String content, String roomID);

    void onRoomInfoUpdated(ZegoRoomInfo info, String roomID);

    void onTokenWillExpired(String roomID, int remainTimeInSecond);

    void onNetworkQuality(String userID, int txQuality, int rxQuality);

    void onStreamEvent(int event, String streamID, HashMap<String, String> extraInfo);

    void onVideoBackendTypeChanged(int type);

    void onFatalError(int errorCode);
}
