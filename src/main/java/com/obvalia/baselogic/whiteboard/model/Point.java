package com.obvalia.baselogic.whiteboard.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One point of a stroke. Stored points are fractions of the picture (0 to 1); decoded points are
 * view coordinates.
 */
public class Point {
    private final float x;
    private final float y;

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float coordinateX() {
        return x;
    }

    public float coordinateY() {
        return y;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("x", (double) x);
            json.put("y", (double) y);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static Point parse(JSONObject json) {
        return new Point((float) json.optDouble("x"), (float) json.optDouble("y"));
    }
}
