package com.rendavel.classroom.old.listeners;

/**
 * Told when the white board photo's audio starts or stops.
 */
public interface OnPhotoAudioStatusChanged {
    void onPhotoAudioStarted();
    void onPhotoAudioStopped();
}
