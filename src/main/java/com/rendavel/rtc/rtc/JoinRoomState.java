package com.rendavel.rtc.rtc;

/**
 * Room state of an engine, as BaseRTCEngine moves it: IDLE, JOINING, JOINED, LEAVING, IDLE.
 */
public enum JoinRoomState {
    IDLE,
    JOINING,
    JOINED,
    LEAVING
}
