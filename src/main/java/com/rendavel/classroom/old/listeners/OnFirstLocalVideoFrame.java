package com.rendavel.classroom.old.listeners;

/**
 * Told the size of the first frame the local camera sends.
 */
public interface OnFirstLocalVideoFrame {
    void onFirstLocalVideoFrame(int width, int height);
}
