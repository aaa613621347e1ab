package com.obvalia.baselogic.whiteboard.model;

import org.json.JSONObject;

/**
 * One saved state of a live room's whiteboard, as its history lists it: when it was saved
 * ("ctime", seconds) and the state itself ("drawstate": picture, view area, paths), as the anchor
 * sent it.
 */
public class WhiteBoardDrawState {
    private long createTime;
    private JSONObject drawState = new JSONObject();

    public WhiteBoardDrawState parse(JSONObject json) {
        if (json != null) {
            createTime = json.optLong("ctime");
            Object state = json.opt("drawstate");
            if (state instanceof JSONObject) {
                drawState = (JSONObject) state;
            } else if (state instanceof String) {
                try {
                    drawState = new JSONObject((String) state);
                } catch (org.json.JSONException e) {
                    drawState = new JSONObject();
                }
            }
        }
        return this;
    }

    public long getCreateTime() {
        return createTime;
    }
}
