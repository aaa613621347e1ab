/*
 * Sends two courseware requests through HttpTaskBuilder, each tied to the lifecycle owner found
 * from the given context: one saves which page of a courseware was shown, and the other fetches a
 * page's remark and hands it to a listener.
 */
package com.rendavel.freetalk.operation;

import android.content.Context;

import com.obvalia.talk.baseservice.query.HttpTaskBuilder;
import com.rendavel.freetalk.model.CourseWareRemark;

/**
 * Courseware requests of a course call: saving the page last shown (the course's "recordinfo")
 * and reading a page's remark.
 */
public class CourseWareOperation {

    /**
     * Fire and forget: no listener is set, so neither the success nor the failure of the save
     * reaches the caller.
     */
    public static void updateCourseWarePage(Context context, long coursewareId, String url, long chapterId,
                                            long photoId, int index) {
        new HttpTaskBuilder("/ugc/curriculum/courseware/record/set")
                .addParam("cwid", coursewareId)
                .addParam("url", url)
                .addParam("lessonid", chapterId)
                .addParam("pid", photoId)
                .addParam("idx", index)
                .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(context))
                .execute();
    }

    /** The remark is the reply's "ent"; a page without one gives an empty remark. */
    public static void getCourseWareRemark(Context context, long photoId, OnGetCourseWareRemark listener) {
        new HttpTaskBuilder("/ugc/curriculum/courseware/remark/get")
                .addParam("pid", photoId)
                .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(context))
                .setListener(task -> {
                    // The request still goes out when listener is null; the reply is just dropped.
                    if (listener == null) {
                        return;
                    }
                    // Exactly one of the two callbacks runs for each reply that reaches this
                    // listener: the parsed remark on success, and the result's error message
                    // otherwise.
                    if (task.result.success) {
                        listener.onGetCourseWareRemarkSuccess(
                                new CourseWareRemark().parse(task.result.data.optJSONObject("ent")));
                    } else {
                        listener.onGetCourseWareRemarkFailed(task.result.errorMessage());
                    }
                }).execute();
    }

    public interface OnGetCourseWareRemark {
        void onGetCourseWareRemarkFailed(String errmsg);

        void onGetCourseWareRemarkSuccess(CourseWareRemark courseWareRemark);
    }
}
