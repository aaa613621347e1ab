package com.rendavel.classroom.old.listeners;

/**
 * Told of a room error: 1 entering failed, 2 the call engine failed, 3 no microphone leave, 4 a tick failed, 5 a phone call, 101 the voice is too low.
 */
public interface OnRoomErrorListener {
    void onRoomError(int code, String msg);
}
