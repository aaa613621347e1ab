package com.obvalia.live.common.roombase.model;

import com.obvalia.live.common.model.RoomInfo;

/**
 * Told when the room's info changes; finalUpdate when it comes from the server (not a local change).
 */
public interface OnRoomInfoUpdateListener {
    void onRoomInfoUpdate(RoomInfo roomInfo, boolean finalUpdate);
}
