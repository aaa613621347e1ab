/*
 * Holds one lesson's course-ware record parsed from JSON: ids for the kid, class, section and
 * lesson, the lesson name, and a list of InnerContent pages. It is Serializable, so whole lists
 * can travel in Intent extras. The content list may start empty and be filled later through
 * setCourseWares.
 */
package com.obvalia.course.courseware;

import com.obvalia.baselogic.whiteboard.model.InnerContent;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseWare implements Serializable {

    private long mKid;
    private long mClassId;
    private long mChapterId;
    private String mLessonName;
    private long mLessonIdx;
    private long mLessonId;
    private ArrayList<InnerContent> mCourseWares;

    /**
     * A null or empty array gives an empty list, never null. Each element, as returned by
     * optJSONObject, is handed to InnerContent.parse.
     */
    private ArrayList<InnerContent> parseInnerContents(JSONArray items) {
        ArrayList<InnerContent> innerPhotos = new ArrayList<>();
        if (items != null && items.length() > 0) {
            for (int i = 0; i < items.length(); ++i) {
                innerPhotos.add(InnerContent.parse(items.optJSONObject(i)));
            }
        }

        return innerPhotos;
    }

    /**
     * Returns the value parsed from lessonid, while getSectionId returns the one parsed from
     * secid.
     */
    public long getLessonId() {
        return mChapterId;
    }

    public long getKid() {
        return mKid;
    }

    public long getClassId() {
        return mClassId;
    }

    public ArrayList<InnerContent> getCourseWares() {
        return mCourseWares;
    }

    public String getLessonName() {
        return mLessonName;
    }

    public long getSectionId() {
        return mLessonId;
    }

    /**
     * Missing keys read as 0 or an empty string. A null json leaves every field at its default,
     * with the content list null. Returns this so the call can be chained after the constructor.
     */
    public CourseWare parseJson(JSONObject json) {
        if (json != null) {
            mKid = json.optLong("kid");
            mClassId = json.optLong("clid");
            mLessonId = json.optLong("secid");
            mChapterId = json.optLong("lessonid");
            mLessonIdx = json.optLong("lessonidx");
            mLessonName = json.optString("name");
            mCourseWares = parseInnerContents(json.optJSONArray("courseware"));
        }
        return this;
    }

    public void setCourseWares(ArrayList<InnerContent> courseWares) {
        this.mCourseWares = courseWares;
    }

    @Override
    public String toString() {
        return "CourseWare{" +
                "mChapterId=" + mChapterId +
                ", mLessonName='" + mLessonName + '\'' +
                '}';
    }
}
