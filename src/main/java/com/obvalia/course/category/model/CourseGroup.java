package com.obvalia.course.category.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A themed group of courses (the "group" of a group's course list): its type, which names it in
 * the group route, its name, description, icon and header picture, and an optional route its
 * header opens.
 */
public class CourseGroup implements Serializable {
    private String type = "";
    private String groupName = "";
    private String description = "";
    private String avatarStr = "";
    private String backgroundUrl = "";
    private String route = "";

    public CourseGroup() {
    }

    public CourseGroup(String type) {
        this.type = type;
    }

    public CourseGroup parse(JSONObject json) {
        if (json != null) {
            type = json.optString("type", type);
            groupName = json.optString("name");
            description = json.optString("desc");
            avatarStr = json.optString("avatar");
            backgroundUrl = json.optString("bg");
            route = json.optString("route");
        }
        return this;
    }

    public String type() {
        return type;
    }

    public String groupName() {
        return groupName;
    }

    public String description() {
        return description;
    }

    public String getAvatarStr() {
        return avatarStr;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public String getRoute() {
        return route;
    }
}
