package com.rendavel.classroom.old.listeners;

/**
 * Told when the room starts joining the call channel, and when the join is confirmed.
 */
public interface OnJoinRoom {
    void onJoinRoom();

    default void onJoinRoomSuccess() {
    }
}
