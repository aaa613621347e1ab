package com.obvalia.course.category.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A course category with its sub-categories; toJson writes the keys parse reads, so the manager's
 * cache file reads back the same.
 */
public class CourseCategory implements Serializable {
    private int id;
    private String name = "";
    private String avatarStr = "";
    private ArrayList<SubCategory> subCategories = new ArrayList<>();

    public CourseCategory() {
    }

    /** A category known only by its id (the home tab's row ends with the "all" entry, -100). */
    public CourseCategory(int id) {
        this.id = id;
    }

    public CourseCategory parse(JSONObject json) {
        if (json != null) {
            id = json.optInt("id");
            name = json.optString("name");
            avatarStr = json.optString("avatar");
            subCategories = new ArrayList<>();
            JSONArray subs = json.optJSONArray("subs");
            if (subs != null) {
                for (int i = 0; i < subs.length(); i++) {
                    SubCategory sub = new SubCategory().parse(subs.optJSONObject(i));
                    subCategories.add(sub);
                    // The create screen finds a picked sub-category by its id in this cache.
                    SubCategoryManager.instance().addItem(sub);
                }
            }
        }
        return this;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("name", name);
            json.put("avatar", avatarStr);
            JSONArray subs = new JSONArray();
            for (SubCategory sub : subCategories) {
                subs.put(sub.toJson());
            }
            json.put("subs", subs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Takes over the other category's fields, so holders of this object see the newer data.
     */
    public void copy(CourseCategory other) {
        id = other.id;
        name = other.name;
        avatarStr = other.avatarStr;
        subCategories = new ArrayList<>(other.subCategories);
    }

    public int id() {
        return id;
    }

    public String categoryName() {
        return name;
    }

    public String getAvatarStr() {
        return avatarStr;
    }

    public ArrayList<SubCategory> getSubCategories() {
        return subCategories;
    }
}
