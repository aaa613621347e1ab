/*
 * Holds a course level's id, name and description, filled from a JSON object.
 */
package com.obvalia.course.base;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A level of an official course, which a buyer picks before the first lesson.
 */
public class Level implements Serializable {
    private long id;
    private String name = "";
    private String description = "";

    public Level() {
    }

    public Level(long id) {
        this.id = id;
    }

    /**
     * Fills the fields in place and returns this for chaining; null leaves them unchanged, a
     * missing key gives 0 or an empty string, and the description comes from "desc".
     */
    public Level parse(JSONObject json) {
        if (json != null) {
            id = json.optLong("id");
            name = json.optString("name");
            description = json.optString("desc");
        }
        return this;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
