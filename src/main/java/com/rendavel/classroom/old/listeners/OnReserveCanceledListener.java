package com.rendavel.classroom.old.listeners;

/**
 * Told that the lesson's booking was cancelled (the message to show).
 */
public interface OnReserveCanceledListener {
    void onReserveCanceled(String msg);
}
