package com.obvalia.baselogic.whiteboard.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One stroke on the white board: who drew it (user id and app category, 1 for the teacher app, 2
 * for the parent app, which also picks its colour) and its points, kept as fractions of the
 * picture so the stroke lands on the same spot at any zoom and on the other side's screen.
 */
public class DrawInfo {
    private static final int COLOR_TEACHER = 0xFF3B30;
    private static final int COLOR_STUDENT = 0x1E88E5;

    private long uid;
    private int cate;
    private final ArrayList<Point> points = new ArrayList<>();
    private DrawPositionInfo drawPositionInfo;

    public DrawInfo() {
    }

    public DrawInfo(long uid, int cate) {
        this.uid = uid;
        this.cate = cate;
    }

    public long getUid() {
        return uid;
    }

    public int getCate() {
        return cate;
    }

    public int getColor() {
        return cate == 1 ? COLOR_TEACHER : COLOR_STUDENT;
    }

    public int getLength() {
        return points.size();
    }

    public Point get(int index) {
        return points.get(index);
    }

    public void setDrawPositionInfo(DrawPositionInfo drawPositionInfo) {
        this.drawPositionInfo = drawPositionInfo;
    }

    /**
     * Adds a point given in view coordinates. Without a picture position the coordinates are kept
     * as they are.
     */
    public void addPoint(float x, float y) {
        DrawPositionInfo p = drawPositionInfo;
        if (p == null || p.width() <= 0 || p.height() <= 0) {
            points.add(new Point(x, y));
        } else {
            points.add(new Point((x - p.startX()) / p.width(), (y - p.startY()) / p.height()));
        }
    }

    /** The point at index in view coordinates of the current picture position. */
    public Point deCodePoint(int index) {
        Point point = points.get(index);
        DrawPositionInfo p = drawPositionInfo;
        if (p == null) {
            return point;
        }
        return new Point(p.startX() + point.coordinateX() * p.width(),
                p.startY() + point.coordinateY() * p.height());
    }

    /** Reads a stroke in the form the app sends it: uid, cate and the path's points. */
    public DrawInfo parse(JSONObject json) {
        if (json != null) {
            uid = json.optLong("uid");
            cate = json.optInt("cate");
            points.clear();
            JSONArray path = json.optJSONArray("path");
            for (int i = 0; path != null && i < path.length(); i++) {
                JSONObject point = path.optJSONObject(i);
                if (point != null) {
                    points.add(Point.parse(point));
                }
            }
        }
        return this;
    }
}
