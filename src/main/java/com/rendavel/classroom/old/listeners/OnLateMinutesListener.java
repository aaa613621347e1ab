package com.rendavel.classroom.old.listeners;

/**
 * Told how many minutes late this user entered.
 */
public interface OnLateMinutesListener {
    void onLateMinutes(int lateMinutes);
}
