/*
 * Keeps a picture rectangle that defaults to the whole picture (0,0 to 1,1), copies it field by
 * field, derives its left, top, size and centre, and reads and writes it as JSON under the keys
 * startx, starty, endx and endy.
 */
package com.obvalia.baselogic.whiteboard.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The part of the picture the drawing side shows (zoom and pan), as fractions of the picture:
 * from (startX, startY) to (endX, endY). The other side shows the same part.
 */
public class DrawPositionControlInfo {
    private float startX;
    private float startY;
    /**
     * The ends default to 1, so a new instance covers the full picture: width and height 1, centre
     * 0.5.
     */
    private float endX = 1f;
    private float endY = 1f;

    public DrawPositionControlInfo() {
    }

    public DrawPositionControlInfo(float startX, float startY, float endX, float endY) {
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
    }

    public DrawPositionControlInfo(DrawPositionControlInfo other) {
        this(other.startX, other.startY, other.endX, other.endY);
    }

    public float getLeft() {
        return startX;
    }

    public float getTop() {
        return startY;
    }

    /**
     * End minus start, e.g. startX 0.25 and endX 0.75 give 0.5; when end lies before start, the
     * result is negative.
     */
    public float getWidth() {
        return endX - startX;
    }

    public float getHeight() {
        return endY - startY;
    }

    public float centerX() {
        return (startX + endX) / 2f;
    }

    public float centerY() {
        return (startY + endY) / 2f;
    }

    /**
     * A missing key falls back to the full-picture default, not to the current value; a null json
     * leaves the object unchanged.
     */
    public DrawPositionControlInfo parse(JSONObject json) {
        if (json != null) {
            startX = (float) json.optDouble("startx", 0);
            startY = (float) json.optDouble("starty", 0);
            endX = (float) json.optDouble("endx", 1);
            endY = (float) json.optDouble("endy", 1);
        }
        return this;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("startx", (double) startX);
            json.put("starty", (double) startY);
            json.put("endx", (double) endX);
            json.put("endy", (double) endY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
