/*
 * Callback pair for when the remote video stream stops and when it starts again.
 */
package com.rendavel.freetalk.widgets;

/**
 * 对端视频流状态改变监听
 */
public interface OnRemoteVideoStateChanged {
    void onRemoteVideoStopped();

    void onRemoteVideoStarted();
}
