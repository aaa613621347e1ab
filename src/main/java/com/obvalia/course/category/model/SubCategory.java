/*
 * Holds a sub-category's id, name and icon string under the JSON keys "id", "name" and "avatar".
 * parse returns the same instance for chaining, and toJson builds a new object on each call.
 */
package com.obvalia.course.category.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A sub-category of a course category; toJson writes the keys parse reads, so the managers' cache
 * files read back the same.
 */
public class SubCategory implements Serializable {
    private int subCategoryId;
    private String subName = "";
    private String avatarStr = "";

    public SubCategory() {
    }

    /**
     * Builds a sub-category with no icon; avatarStr stays an empty string.
     */
    public SubCategory(int subCategoryId, String subName) {
        this.subCategoryId = subCategoryId;
        this.subName = subName;
    }

    /**
     * A null object leaves the fields unchanged, and a missing key gives 0 or an empty string.
     */
    public SubCategory parse(JSONObject json) {
        if (json != null) {
            subCategoryId = json.optInt("id");
            subName = json.optString("name");
            avatarStr = json.optString("avatar");
        }
        return this;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", subCategoryId);
            json.put("name", subName);
            json.put("avatar", avatarStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public int getSubCategoryId() {
        return subCategoryId;
    }

    public String getSubName() {
        return subName;
    }

    public String getAvatarStr() {
        return avatarStr;
    }
}
