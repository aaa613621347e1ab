package com.obvalia.live.common.roombase.viewmodel;

/**
 * Result of asking a question in a live room: success with an empty message, or failure with the
 * server's error text.
 */
public interface OnSendQuestionListener {
    void onResult(boolean success, String message);
}
