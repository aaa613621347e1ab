/*
 * Paged query for the lessons of one class. It adds the class id and an optional limit to the base
 * request body and parses each returned item with Lesson.parse.
 */
package com.obvalia.course.list;

import com.obvalia.course.base.Lesson;
import com.obvalia.talk.baseservice.query.QueryList;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseClassLessonList extends QueryList<Lesson> {
    private long classId;
    private int limit;

    public CourseClassLessonList(long classId) {
        this.classId = classId;
        this.limit = 0;
    }

    @Override
    protected Lesson parseItem(JSONObject itemJSON) {
        return Lesson.parse(itemJSON);
    }

    @Override
    protected void fillQueryBody(JSONObject postData) throws JSONException {
        super.fillQueryBody(postData);
        postData.put("classid", classId);
        // A limit of zero (the constructor default) or below leaves the field out of the request.
        // setLimit only affects requests built after it is called.
        if (limit > 0) {
            postData.put("limit", limit);
        }
    }

    @Override
    protected String getQueryUrlSuffix() {
        return "/ugc/curriculum/class/lesson/list";
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
