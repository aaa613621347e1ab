package com.rendavel.classroom.old.listeners;

/**
 * Told how setting a student's level ended.
 */
public interface OnSetLevel {
    void onSetLevelSuccess();
    void onSetLevelFailed(String msg);
}
