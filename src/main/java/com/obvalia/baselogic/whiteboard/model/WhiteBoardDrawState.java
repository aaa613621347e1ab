package com.obvalia.baselogic.whiteboard.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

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

    /** The picture on the board ("imageurl"); empty when there is none. */
    public String getImageUrl() {
        return drawState.optString("imageurl");
    }

    /** The board's view area ("viewarea"), or null when the state names none. */
    public DrawPositionControlInfo getPageInfo() {
        JSONObject area = drawState.optJSONObject("viewarea");
        return area == null ? null : new DrawPositionControlInfo().parse(area);
    }

    /** The strokes ("paths", each a stroke as text or as an object). */
    public ArrayList<DrawInfo> getStrokes() {
        ArrayList<DrawInfo> strokes = new ArrayList<>();
        Object paths = drawState.opt("paths");
        JSONArray list = paths instanceof JSONArray ? (JSONArray) paths : null;
        if (paths instanceof String) {
            try {
                list = new JSONArray((String) paths);
            } catch (org.json.JSONException e) {
                list = null;
            }
        }
        for (int i = 0; list != null && i < list.length(); i++) {
            Object stroke = list.opt(i);
            try {
                strokes.add(new DrawInfo().parse(stroke instanceof JSONObject ? (JSONObject) stroke : new JSONObject(String.valueOf(stroke))));
            } catch (org.json.JSONException e) {
                // not a stroke: left out
            }
        }
        return strokes;
    }
}
