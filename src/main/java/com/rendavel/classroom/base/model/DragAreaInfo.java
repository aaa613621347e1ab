package com.rendavel.classroom.base.model;

import org.json.JSONObject;

/**
 * The area of the classroom page, in pixels, inside which user videos may be dragged; the page
 * sends it as {"left", "top", "width", "height"}.
 */
public class DragAreaInfo {
    public int left;
    public int top;
    public int width;
    public int height;

    /**
     * Missing keys read as 0.
     */
    public static DragAreaInfo parse(JSONObject json) {
        DragAreaInfo info = new DragAreaInfo();
        if (json != null) {
            info.left = json.optInt("left");
            info.top = json.optInt("top");
            info.width = json.optInt("width");
            info.height = json.optInt("height");
        }
        return info;
    }
}
