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

    /** Whether the player shows a video (a view) rather than only sound. */
    public boolean isVideo() {
        return json.optBoolean("isVideo");
    }

    /** Whether the call engine's own player plays it, rather than a player on the device. */
    public boolean useSdkPlayer() {
        return json.optBoolean("useSdkPlayer");
    }

    public void setUseSdkPlayer(boolean useSdkPlayer) {
        try {
            json.put("useSdkPlayer", useSdkPlayer);
        } catch (org.json.JSONException ignored) {
        }
    }

    /** Whether the engine's player also plays the sound (true unless the page says not). */
    public boolean audioEnabled() {
        return json.optBoolean("audioEnabled", true);
    }
}
