package com.rendavel.classroom.old.listeners;

import com.rendavel.classroom.old.manager.ClassRoom;

/**
 * Told that the room's members changed state.
 */
public interface OnRoomUserUpdateListener {
    void onRoomUserUpdate(ClassRoom room);
}
