package com.obvalia.course.base;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * An open group buy of a class course: the class it is for, its group price and the price without
 * the group (cents), and how many buyers the group needs.
 */
public class GroupBuyInfo implements Serializable {
    private long id;
    private long classId;
    private long groupPrice;
    private long price;
    private int groupSize;
    private Course course;

    public GroupBuyInfo parse(JSONObject json) {
        if (json != null) {
            id = json.optLong("id");
            classId = json.optLong("clid");
            groupPrice = json.optLong("groupprice");
            price = json.optLong("price");
            groupSize = json.optInt("groupsize");
            JSONObject info = json.optJSONObject("info");
            course = info == null ? null : new Course().parse(info);
        }
        return this;
    }

    public long getId() {
        return id;
    }

    public long getClassId() {
        return classId;
    }

    public long getGroupPrice() {
        return groupPrice;
    }

    public long getPrice() {
        return price;
    }

    public int getGroupSize() {
        return groupSize;
    }

    public Course getCourse() {
        return course;
    }
}
