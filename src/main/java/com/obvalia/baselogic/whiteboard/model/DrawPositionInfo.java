package com.obvalia.baselogic.whiteboard.model;

/**
 * Where the picture is drawn in the white board view (its left, top, width and height in view
 * pixels), so stroke points can be kept as fractions of the picture.
 */
public class DrawPositionInfo {
    private final float startX;
    private final float startY;
    private final float width;
    private final float height;

    public DrawPositionInfo(float startX, float startY, float width, float height) {
        this.startX = startX;
        this.startY = startY;
        this.width = width;
        this.height = height;
    }

    public float startX() {
        return startX;
    }

    public float startY() {
        return startY;
    }

    public float width() {
        return width;
    }

    public float height() {
        return height;
    }
}
