package com.rendavel.classroom.old.listeners;

/**
 * Told that entering the room succeeded (the first tick was answered).
 */
public interface OnRoomStateChangeListener {
    void onRoomStateChanged();
}
