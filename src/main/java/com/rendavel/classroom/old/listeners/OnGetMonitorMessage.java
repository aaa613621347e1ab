package com.rendavel.classroom.old.listeners;

/**
 * Told a supervisor's message for this user.
 */
public interface OnGetMonitorMessage {
    void onGetMonitorMessage(String message);
}
