package com.obvalia.live.common.roombase.model;

/**
 * Told each minute of the time the room has left (seconds); forbidden when it can no longer be entered.
 */
public interface OnRoomLeftTimeChangeListener {
    void onRoomLeftTimeChanged(boolean forbidden, long leftTime);
}
