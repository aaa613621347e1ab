package com.obvalia.live.common.roombase.viewmodel;

/**
 * Result of sending the whiteboard's state to the server.
 */
public interface OnSetWhiteBoardPoint {
    void onSetWhiteBoardPointSuccess();

    void onSetWhiteBoardPointFailed(String message);
}
