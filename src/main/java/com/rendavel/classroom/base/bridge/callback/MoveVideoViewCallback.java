/*
 * Declares one callback fired when the video view moves, carrying a boolean.
 */
package com.rendavel.classroom.base.bridge.callback;

public interface MoveVideoViewCallback {
    void onVideoViewMove(boolean delta);
}
