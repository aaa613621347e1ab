package com.obvalia.baselogic.whiteboard.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The paint colour of each member of the white board's room. A member with no colour of its own
 * draws in its app's colour: red for the teacher's app (type 2), blue for the students'.
 */
public class UserColors {
    private static final int COLOR_TEACHER = 0xFF3B30;
    private static final int COLOR_STUDENT = 0x1E88E5;
    private static final UserColors INSTANCE = new UserColors();

    private final HashMap<Long, Integer> colors = new HashMap<>();

    public static UserColors instance() {
        return INSTANCE;
    }

    /** Replaces every member's colour; null clears them. */
    public synchronized void setUserColors(Map<Long, Integer> userColors) {
        colors.clear();
        if (userColors != null) {
            colors.putAll(userColors);
        }
    }

    public synchronized void setUserColor(long uid, int color) {
        colors.put(uid, color);
    }

    public synchronized int getSpecifiedColor(long uid, int appType) {
        Integer color = colors.get(uid);
        if (color != null && color != 0) {
            return color;
        }
        return appType == 2 ? COLOR_TEACHER : COLOR_STUDENT;
    }
}
