package com.rendavel.classroom.newroom.controller;

import android.media.MediaPlayer;

import androidx.annotation.Nullable;
import androidx.core.util.Supplier;

import com.rendavel.classroom.base.bridge.WebBridgeRegister;
import com.rendavel.rtc.callback.RtcCallback;
import com.rendavel.rtc.rtc.RTCEngine;
import com.obvalia.log.Param;

/**
 * The classroom's one audio mix (a sound file played over the class on the device's player): its
 * state (0 idle, 1 playing, 2 paused, 3 stopped, 4 finished, -1 failed), which the page hears as
 * "audioMixingState" events. The engine and bridge are read on each use.
 */
public final class AudioMixingController {
    public static final int STATE_IDLE = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_STOPPED = 3;
    public static final int STATE_FINISHED = 4;
    public static final int STATE_FAILED = -1;

    private final Supplier<RTCEngine> rtcEngineSupplier;
    private final Supplier<WebBridgeRegister> bridgeSupplier;
    private MediaPlayer player;
    private int state = STATE_IDLE;
    private int effectId;
    private int volume = 100;

    public AudioMixingController(Supplier<RTCEngine> rtcEngineSupplier, Supplier<WebBridgeRegister> bridgeSupplier) {
        this.rtcEngineSupplier = rtcEngineSupplier;
        this.bridgeSupplier = bridgeSupplier;
    }

    /**
     * Plays file as the mix; with replace, a mix already playing is stopped first, otherwise it
     * keeps playing and the call fails (-1). The callback hears when the file is playing or failed.
     */
    public int start(int effectId, String file, boolean loop, boolean replace, @Nullable RtcCallback callback) {
        if (player != null && state == STATE_PLAYING && !replace) {
            if (callback != null) {
                callback.onFailure("classroom", "audio mixing is playing", -1);
            }
            return -1;
        }
        release();
        this.effectId = effectId;
        MediaPlayer mediaPlayer = new MediaPlayer();
        player = mediaPlayer;
        try {
            mediaPlayer.setDataSource(file);
            mediaPlayer.setLooping(loop);
            mediaPlayer.setVolume(volume / 100f, volume / 100f);
            mediaPlayer.setOnPreparedListener(mp -> {
                mp.start();
                onStateChanged(STATE_PLAYING, 0);
                if (callback != null) {
                    callback.onSuccess(effectId);
                }
            });
            mediaPlayer.setOnCompletionListener(mp -> onFinished());
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                onStateChanged(STATE_FAILED, what);
                if (callback != null) {
                    callback.onFailure("classroom", "audio mixing error " + what, what);
                }
                return true;
            });
            mediaPlayer.prepareAsync();
            return 0;
        } catch (Exception e) {
            onStateChanged(STATE_FAILED, -1);
            if (callback != null) {
                callback.onFailure("classroom", String.valueOf(e.getMessage()), -1);
            }
            return -1;
        }
    }

    public int getState() {
        return state;
    }

    /** The mix's position in ms (0 with none). */
    public int getPosition() {
        return player != null && (state == STATE_PLAYING || state == STATE_PAUSED) ? player.getCurrentPosition() : 0;
    }

    public int getVolume() {
        return volume;
    }

    /** Sets the mix's volume (0-100). */
    public int setVolume(int volume) {
        this.volume = Math.max(0, Math.min(100, volume));
        if (player != null) {
            player.setVolume(this.volume / 100f, this.volume / 100f);
        }
        return 0;
    }

    public void onFinished() {
        onStateChanged(STATE_FINISHED, 0);
    }

    public void onStateChanged(int state, int reason) {
        this.state = state;
        WebBridgeRegister bridge = bridgeSupplier.get();
        if (bridge != null) {
            Param data = new Param();
            data.put("id", effectId);
            data.put("state", state);
            data.put("reason", reason);
            bridge.sendEvent("audioMixingState", data);
        }
    }

    /** Stops and frees the mix; the state goes back to idle. */
    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        state = STATE_IDLE;
    }

    RTCEngine getRtcEngine() {
        return rtcEngineSupplier.get();
    }
}
