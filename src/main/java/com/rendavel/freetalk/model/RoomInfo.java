package com.rendavel.freetalk.model;

import org.json.JSONObject;

/**
 * The server's call room: its id, the caller's and callee's user ids and the key that names the
 * engine channel and lets the users join it. Two infos are the same room when their ids match.
 */
public class RoomInfo {
    public final long id;
    public final long caller;
    public final long callee;
    public final String key;

    public RoomInfo(JSONObject room) {
        id = room.optLong("id");
        caller = room.optLong("caller");
        callee = room.optLong("callee");
        key = room.optString("key");
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoomInfo && ((RoomInfo) o).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }
}
