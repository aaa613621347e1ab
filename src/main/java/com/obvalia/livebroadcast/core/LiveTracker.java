package com.obvalia.livebroadcast.core;

import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.live.common.model.RoomInfo;
import com.obvalia.live.common.roombase.model.DirectBroadcastingRoom;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the anchor's live to the analytics under the anchor page's event: its start, its end and what went wrong
 * on the way (the broadcaster's errors, a bad network), each with the room's id.
 */
public class LiveTracker {

    public void startLive(DirectBroadcastingRoom room) {
        report(room, "StartLive");
    }

    public void stopLive(DirectBroadcastingRoom room) {
        report(room, "StopLive");
    }

    public void reportEvent(DirectBroadcastingRoom room, String reason) {
        report(room, reason);
    }

    private void report(DirectBroadcastingRoom room, String label) {
        Map<String, Object> params = new HashMap<>();
        RoomInfo info = room == null ? null : room.getRoomInfo();
        params.put("lid", info == null ? 0L : info.getRoomId());
        UMAnalyticsHelper.onEvent(null, "tab_live_cast_anchor", label, params);
    }
}
