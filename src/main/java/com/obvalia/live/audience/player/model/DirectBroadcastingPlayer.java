package com.obvalia.live.audience.player.model;

/**
 * A player of a live room's stream, as the audience screen drives it.
 */
public interface DirectBroadcastingPlayer {

    enum Status {
        idle,
        connecting,
        playing,
        reconnecting,
        stopped,
        error,
    }

    interface OnStatusChangeListener {
        void onStatusChanged(Status status);
    }

    interface OnCompletionListener {
        void onCompletion(DirectBroadcastingPlayer player);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(DirectBroadcastingPlayer player, int percent);
    }

    void setOnStatusChangeListener(OnStatusChangeListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    /** Plays the stream at url; a url already playing keeps playing. */
    void playUrl(String url);

    /** Plays the last stream again after it dropped. */
    void reconnect();

    void stop();

    void destroy();

    Status getStatus();
}
