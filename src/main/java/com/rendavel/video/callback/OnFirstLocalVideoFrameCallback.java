/*
 * Declares a listener told once the first local video frame arrives, with its dimensions.
 */
package com.rendavel.video.callback;

public interface OnFirstLocalVideoFrameCallback {

    /**
     * 首帧回调
     */
    void onFirstLocalVideoFrame(final int width, final int height);
}
