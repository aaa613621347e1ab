package com.zego.zegoavkit2;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Zego SDK's media player (its native player can't run here). Nothing is decoded or played: a
 * start reports onPlayStart and then onPlayEnd to the player's callback on the main thread, as a file of no length
 * would; a looping start reports only onPlayStart and plays until stopped.
 */
public class ZegoMediaPlayer {
    /** A player whose sound is mixed into the published stream. */
    public static final int PlayerTypeAux = 1;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private IZegoMediaPlayerWithIndexCallback callback;
    private int playerIndex;

    public void init(int type, int playerIndex) {
        this.playerIndex = playerIndex;
    }

    public void setEventWithIndexCallback(IZegoMediaPlayerWithIndexCallback callback) {
        this.callback = callback;
    }

    public void start(String path, boolean repeat) {
        mainHandler.post(() -> {
            if (callback != null) {
                callback.onPlayStart(playerIndex);
                if (!repeat) {
                    callback.onPlayEnd(playerIndex);
                }
            }
        });
    }

    public void stop() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void seekTo(long millisecond) {
    }

    public long getDuration() {
        return 0;
    }

    public long getCurrentDuration() {
        return 0;
    }

    public void setVolume(int volume) {
    }

    public void uninit() {
        callback = null;
    }
}
