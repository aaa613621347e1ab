package com.obvalia.talk.baseservice.course;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A course level a class can be taught at: its number ("level") and its display name ("name").
 */
public class ClassCourseLevel implements Serializable {
    private int level;
    private String name = "";

    public ClassCourseLevel parse(JSONObject json) {
        if (json != null) {
            level = json.optInt("level");
            name = json.optString("name");
        }
        return this;
    }

    public int level() {
        return level;
    }

    public int getLevel() {
        return level;
    }

    public int getValue() {
        return level;
    }

    public String getName() {
        return name;
    }
}
