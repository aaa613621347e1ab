package com.rendavel.classroom.old.listeners;

/**
 * Told how leaving the room ended.
 */
public interface OnExitClassroom {
    void onExitClassroom(long roomId);
    void onExitClassroomError(String msg);
}
