package com.rendavel.classroom.base.model;

import org.json.JSONObject;

/**
 * A media player the classroom page asks for, as the page describes it: the player's id and the
 * rest of its settings.
 */
public class MediaPlayerInfo {
    private final JSONObject json;

    public MediaPlayerInfo(JSONObject json) {
        this.json = json == null ? new JSONObject() : json;
    }

    public long getPlayerId() {
        return json.optLong("playerId");
    }
}
