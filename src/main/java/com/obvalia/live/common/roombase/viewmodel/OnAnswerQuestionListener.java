package com.obvalia.live.common.roombase.viewmodel;

/**
 * Result of the anchor's answer to a question: accepted (status 1), ignored (status 2) or failed.
 */
public interface OnAnswerQuestionListener {
    void onAccepted();

    void onIgnored();

    void onFailed(String message);
}
