/*
 * Plays a stream through one NELivePlayer at a time. playUrl and reconnect both go through open.
 * open releases the previous SDK player, reports the starting status and creates a new player from
 * the view's context and the options' config. It then wires the callbacks and prepares
 * asynchronously. When prepared, the player starts and reports playing. An error reports error.
 * Completion reports stopped, then tells the completion listener. Without initialize, create
 * receives null for both the context and the config.
 */
package com.obvalia.live.audience.player.model;

import com.netease.neliveplayer.sdk.NELivePlayer;

/**
 * The live player on the NetEase player SDK: each stream gets a fresh SDK player drawn into the
 * video view; its states are reported as connecting, playing, error and stopped.
 */
public class NEPlayer implements DirectBroadcastingPlayer {
    private NEVideoView videoView;
    private SDKOptions options;
    private NELivePlayer player;
    private String url;
    private Status status = Status.idle;
    private OnStatusChangeListener statusChangeListener;
    private OnCompletionListener completionListener;
    private OnBufferingUpdateListener bufferingUpdateListener;

    public void initialize(NEVideoView videoView, SDKOptions options) {
        this.videoView = videoView;
        this.options = options;
    }

    @Override
    public void setOnStatusChangeListener(OnStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        bufferingUpdateListener = listener;
    }

    @Override
    public void playUrl(String url) {
        // A null url is ignored. The same url is opened again unless it is already playing, so one
        // that is connecting or in error restarts.
        if (url == null || (url.equals(this.url) && status == Status.playing)) {
            return;
        }
        this.url = url;
        open(Status.connecting);
    }

    @Override
    public void reconnect() {
        // Before any playUrl there is no url, and reconnect does nothing.
        if (url != null) {
            open(Status.reconnecting);
        }
    }

    private void open(Status startStatus) {
        // Releasing first keeps at most one SDK player in the field.
        release();
        setStatus(startStatus);
        player = NELivePlayer.create(videoView != null ? videoView.getContext() : null,
                options != null ? options.privateConfig : null);
        player.setOnPreparedListener(p -> {
            p.start();
            setStatus(Status.playing);
        });
        player.setOnErrorListener((p, what, extra) -> {
            setStatus(Status.error);
            return true;
        });
        player.setOnCompletionListener(p -> {
            setStatus(Status.stopped);
            if (completionListener != null) {
                completionListener.onCompletion(this);
            }
        });
        player.setOnBufferingUpdateListener((p, percent) -> {
            if (bufferingUpdateListener != null) {
                bufferingUpdateListener.onBufferingUpdate(this, percent);
            }
        });
        player.setDataSource(url);
        player.prepareAsync();
    }

    @Override
    public void stop() {
        // Reports stopped even when no player was held.
        release();
        setStatus(Status.stopped);
    }

    @Override
    public void destroy() {
        // The status is left as it was and no listener is told. A later open gets a null context.
        release();
        videoView = null;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Every call notifies, including a repeat of the current status.
     */
    private void setStatus(Status status) {
        this.status = status;
        if (statusChangeListener != null) {
            statusChangeListener.onStatusChanged(status);
        }
    }
}
