package com.rendavel.classroom.base.model;

/**
 * A slider the classroom page places over the class: its picture's url, where it sits (pixels)
 * and whether it shows.
 */
public class SliderInfo {
    public final long id;
    public String url;
    public int width;
    public int height;
    public int left;
    public int top;
    public boolean visible = true;

    public SliderInfo(long id) {
        this.id = id;
    }
}
