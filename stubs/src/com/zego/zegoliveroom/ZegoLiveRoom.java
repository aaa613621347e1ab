package com.zego.zegoliveroom;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.zego.zegoliveroom.callback.IZegoAVEngineCallback;
import com.zego.zegoliveroom.callback.IZegoDeviceEventCallback;
import com.zego.zegoliveroom.callback.IZegoLiveEventCallback;
import com.zego.zegoliveroom.callback.IZegoLivePlayerCallback;
import com.zego.zegoliveroom.callback.IZegoLivePublisherCallback;
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.constants.ZegoAvConfig;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;

import java.util.HashMap;

/**
 * Stand-in for the Zego LiveRoom SDK's engine (its native engine can't run here; the SDK is not served by Maven
 * Central). No audio or video is captured, sent or played and no server is reached. A login starts the engine and
 * succeeds at once with no other streams in the room; publishing reports the stream published; a logout stops the
 * engine. Each report reaches the set callback on the main thread; every other call succeeds. A test may set the
 * error code the next login reports.
 */
public class ZegoLiveRoom {
    /** The error code the next login reports: 0 (success) unless a test sets it; each login clears it. */
    public static int nextLoginError = 0;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private IZegoLivePublisherCallback publisherCallback;
    private IZegoAVEngineCallback avEngineCallback;

    public static String version() {
        return "stand-in";
    }

    public static boolean setUser(String userID, String userName) {
        return true;
    }

    public boolean initSDK(long appID, byte[] appSign) {
        return true;
    }

    public boolean unInitSDK() {
        return true;
    }

    public void setZegoLivePublisherCallback(IZegoLivePublisherCallback callback) {
        publisherCallback = callback;
    }

    public void setZegoLivePlayerCallback(IZegoLivePlayerCallback callback) {
    }

    public void setZegoRoomCallback(IZegoRoomCallback callback) {
    }

    public void setZegoDeviceEventCallback(IZegoDeviceEventCallback callback) {
    }

    public void setZegoAVEngineCallback(IZegoAVEngineCallback callback) {
        avEngineCallback = callback;
    }

    public void setZegoLiveEventCallback(IZegoLiveEventCallback callback) {
    }

    public boolean loginRoom(String roomID, int role, IZegoLoginCompletionCallback callback) {
        int error = nextLoginError;
        nextLoginError = 0;
        mainHandler.post(() -> {
            if (avEngineCallback != null) {
                avEngineCallback.onAVEngineStart();
            }
            callback.onLoginCompletion(error, new ZegoStreamInfo[0]);
        });
        return true;
    }

    public boolean logoutRoom() {
        mainHandler.post(() -> {
            if (avEngineCallback != null) {
                avEngineCallback.onAVEngineStop();
            }
        });
        return true;
    }

    public boolean setAVConfig(ZegoAvConfig config) {
        return true;
    }

    public boolean setPreviewView(View view) {
        return true;
    }

    public boolean startPreview() {
        return true;
    }

    public boolean stopPreview() {
        return true;
    }

    public boolean startPublishing(String streamID, String title, int flag) {
        mainHandler.post(() -> {
            if (publisherCallback != null) {
                publisherCallback.onPublishStateUpdate(0, streamID, new HashMap<>());
            }
        });
        return true;
    }

    public boolean stopPublishing() {
        return true;
    }

    public boolean startPlayingStream(String streamID, View view) {
        return true;
    }

    public boolean stopPlayingStream(String streamID) {
        return true;
    }

    public void enableMic(boolean enable) {
    }

    public boolean enableCamera(boolean enable) {
        return true;
    }

    public void setBuiltInSpeakerOn(boolean on) {
    }

    public boolean setFrontCam(boolean front) {
        return true;
    }

    public void setCaptureVolume(int volume) {
    }

    public boolean setPlayVolume(int volume, String streamID) {
        return true;
    }

    public boolean activateAudioPlayStream(String streamID, boolean active) {
        return true;
    }

    public boolean activateVideoPlayStream(String streamID, boolean active) {
        return true;
    }
}
