package com.rendavel.classroom.base.model;

/**
 * How a user's video view is framed: border colour (ARGB), border width and corner radius, in
 * pixels.
 */
public class UserViewStyle {
    public final int borderColor;
    public final int borderWidth;
    public final float borderRadius;

    public UserViewStyle(int borderColor, int borderWidth, int borderRadius) {
        this.borderColor = borderColor;
        this.borderWidth = borderWidth;
        this.borderRadius = borderRadius;
    }
}
