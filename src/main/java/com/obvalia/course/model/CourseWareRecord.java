package com.obvalia.course.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * Where the user last was in a course's courseware (the "recordinfo" of a detail reply): the
 * chapter, that is the lesson id of the courseware (0 when there is no record), and the page.
 */
public class CourseWareRecord implements Serializable {
    private long chapterId;
    /** The url of the page last shown; empty when none. */
    private String record = "";

    public CourseWareRecord parse(JSONObject json) {
        if (json != null) {
            chapterId = json.optLong("lessonid");
            record = json.optString("url");
        }
        return this;
    }

    public long getChapterId() {
        return chapterId;
    }

    public String getRecord() {
        return record;
    }
}
