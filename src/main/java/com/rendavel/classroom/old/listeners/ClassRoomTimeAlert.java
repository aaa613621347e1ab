package com.rendavel.classroom.old.listeners;

/**
 * Told when the server warns that the room must close soon (the next lesson's start, in seconds).
 */
public interface ClassRoomTimeAlert {
    void onTimeAlert(String content, long nextStamp);
}
