package com.obvalia.live.common.roombase.viewmodel;

/**
 * Told when the server has closed a question.
 */
public interface OnCloseQuestionListener {
    void onClosed();
}
