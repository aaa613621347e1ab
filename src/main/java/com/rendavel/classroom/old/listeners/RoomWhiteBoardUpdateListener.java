package com.rendavel.classroom.old.listeners;

import com.rendavel.classroom.old.manager.ClassRoom;

/**
 * Told the room's white board version and draw state.
 */
public interface RoomWhiteBoardUpdateListener {
    void onWhiteBoardUpdate(ClassRoom room, int version, String drawState);
}
