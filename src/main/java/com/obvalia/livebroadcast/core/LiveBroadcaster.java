package com.obvalia.livebroadcast.core;

/**
 * The anchor room's broadcaster: shows the camera preview, pushes the stream once capture starts and reports its
 * state and the network's quality. Error codes: 1 start, 2 end, 3 network, 4 audio, 5 video.
 */
public interface LiveBroadcaster {

    enum BroadcasterState {
        idle,
        connecting,
        recording,
        error
    }

    interface StatusListener {
        void onStatusChanged(LiveBroadcaster broadcaster, BroadcasterState state);
    }

    interface NetworkListener {
        /** 1 means a bad network. */
        void onNetworkChanged(LiveBroadcaster broadcaster, int status);
    }

    /** The room's anchor, whose stream this pushes. */
    void initRoom(long anchorId);

    /** Starts the camera preview. */
    void startStreaming();

    /** Starts pushing the stream. */
    void startCapture();

    void switchCamera();

    void pause();

    void resume();

    void release();

    BroadcasterState getState();

    int getErrorCode();

    void setStatusListener(StatusListener listener);

    void setNetworkListener(NetworkListener listener);
}
