package com.rendavel.classroom.old.listeners;

/**
 * Told how one room request ended.
 */
public interface OnRoomOperationListener {
    void onSuccess();
    void onFailure(String errorMessage);
}
