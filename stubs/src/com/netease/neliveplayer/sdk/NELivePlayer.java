package com.netease.neliveplayer.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.neliveplayer.proxy.config.NEPlayerConfig;

/**
 * Stand-in for the NetEase live player SDK's stream player (the SDK is not served by a registry
 * and its native decoder can't run here). Nothing is fetched, decoded or shown: a stream address
 * is reported prepared at once (on the main thread), start plays until stop, and a live stream
 * never completes. An empty address reports an error.
 */
public class NELivePlayer {
    public interface OnPreparedListener {
        void onPrepared(NELivePlayer player);
    }

    public interface OnCompletionListener {
        void onCompletion(NELivePlayer player);
    }

    public interface OnErrorListener {
        boolean onError(NELivePlayer player, int what, int extra);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(NELivePlayer player, int percent);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String dataSource;
    private boolean playing;
    private boolean released;
    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;
    private OnErrorListener errorListener;

    public static NELivePlayer create(Context context, NEPlayerConfig config) {
        return new NELivePlayer();
    }

    public static String getVersion() {
        return "stand-in";
    }

    public void setDataSource(String path) {
        dataSource = path;
    }

    public void prepareAsync() {
        handler.post(() -> {
            if (released) {
                return;
            }
            if (dataSource == null || dataSource.isEmpty()) {
                if (errorListener != null) {
                    errorListener.onError(this, -1, 0);
                }
            } else if (preparedListener != null) {
                preparedListener.onPrepared(this);
            }
        });
    }

    public void start() {
        playing = true;
    }

    public void stop() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void release() {
        released = true;
        playing = false;
        handler.removeCallbacksAndMessages(null);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    /** Nothing is fetched here, so nothing buffers and the listener is never told. */
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
    }
}
