/*
 * Holds one lesson of a class course. A lesson is always created by the static parse rather than
 * parsed into an existing object, and CourseClass keeps these lessons in its lesson list.
 */
package com.obvalia.course.base;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One lesson of a class course. Times are in seconds; 0 means not scheduled yet.
 */
public class Lesson implements Serializable {
    private long lessonId;
    private String title = "";
    private long startTime;
    private long endTime;

    /**
     * Returns a new lesson on every call. A null object or missing keys give id 0, an empty title
     * and times of 0, which mark the lesson as not yet scheduled.
     */
    public static Lesson parse(JSONObject json) {
        Lesson lesson = new Lesson();
        if (json != null) {
            lesson.lessonId = json.optLong("id");
            lesson.title = json.optString("title");
            lesson.startTime = json.optLong("start");
            lesson.endTime = json.optLong("end");
        }
        return lesson;
    }

    public long getLessonId() {
        return lessonId;
    }

    public String getTitle() {
        return title;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
