package com.rendavel.freetalk.model;

import org.json.JSONObject;

/**
 * The teacher's note on one courseware page, shown beside the page in a course call.
 */
public class CourseWareRemark {
    private long photoId;
    private String remark = "";

    public CourseWareRemark parse(JSONObject json) {
        if (json != null) {
            photoId = json.optLong("pid");
            remark = json.optString("remark");
        }
        return this;
    }

    public long getPhotoId() {
        return photoId;
    }

    public String getRemark() {
        return remark;
    }
}
