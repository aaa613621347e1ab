package com.tencent.trtc;

import android.content.Context;

import com.tencent.liteav.device.TXDeviceManager;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Tencent TRTC SDK's TRTCCloud (its native audio engine can't run here). It keeps
 * the room that the app enters and reports room entry and exit to its listeners;
 * no audio is captured or played and custom messages go nowhere.
 */
public class TRTCCloud {
    private static TRTCCloud instance;

    private final CopyOnWriteArrayList<TRTCCloudListener> listeners = new CopyOnWriteArrayList<>();
    private final TXDeviceManager deviceManager = new TXDeviceManager();
    private TRTCCloudDef.TRTCParams roomParams;

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (instance == null) {
            instance = new TRTCCloud();
        }
        return instance;
    }

    public static synchronized void destroySharedInstance() {
        instance = null;
    }

    public void addListener(TRTCCloudListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(TRTCCloudListener listener) {
        listeners.remove(listener);
    }

    public String callExperimentalAPI(String jsonStr) {
        return "";
    }

    public TXDeviceManager getDeviceManager() {
        return deviceManager;
    }

    public void setAudioPlayoutVolume(int volume) {
    }

    public void startLocalAudio(int quality) {
    }

    public void stopLocalAudio() {
    }

    public void enableAudioVolumeEvaluation(boolean enable, TRTCCloudDef.TRTCAudioVolumeEvaluateParams params) {
    }

    /** Enters the room at once: listeners get onEnterRoom with a positive time taken (ms). */
    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        roomParams = params;
        for (TRTCCloudListener listener : listeners) {
            listener.onEnterRoom(1);
        }
    }

    /** Leaves the room the app entered; listeners get onExitRoom(0), the user's own exit. */
    public void exitRoom() {
        if (roomParams == null) {
            return;
        }
        roomParams = null;
        for (TRTCCloudListener listener : listeners) {
            listener.onExitRoom(0);
        }
    }

    public void muteLocalAudio(boolean mute) {
    }

    public void muteRemoteAudio(String userId, boolean mute) {
    }

    /** True when in a room (the message would be sent), false otherwise. */
    public boolean sendCustomCmdMsg(int cmdID, byte[] data, boolean reliable, boolean ordered) {
        if (roomParams == null) {
            return false;
        }
        return true;
    }

    public void setAudioRoute(int route) {
    }
}
