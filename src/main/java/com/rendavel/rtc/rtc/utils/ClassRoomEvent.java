package com.rendavel.rtc.rtc.utils;

/** Events the classroom posts on the app's event bus. */
public enum ClassRoomEvent {
    /** The first frame of a remote user's video arrived; the event's data is the user's id. */
    ReceiveFirstFrameEvent
}
