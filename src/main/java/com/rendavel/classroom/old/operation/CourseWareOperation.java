/*
 * Gives the older classroom two course-ware calls with its own listener types. The page read only
 * forwards to the course module's operation of the same name and relays both outcomes; the page
 * save is a direct request whose success carries no data.
 */
package com.rendavel.classroom.old.operation;

import android.content.Context;

import com.obvalia.baselogic.whiteboard.model.InnerContent;
import com.obvalia.talk.baseservice.query.HttpTaskBuilder;

import java.util.ArrayList;

/**
 * The older classroom's course-ware requests: a chapter's pages, and which page a class shows.
 */
public class CourseWareOperation {

    public interface OnGetOfficialCourseWare {
        void onGetOfficialCourseSuccess(ArrayList contents, boolean isFromCache);

        void onGetOfficialCourseFailed(String reason);
    }

    public interface OnSetOfficialCourseWare {
        void onSetSuccess();

        void onSetFailed(String response);
    }

    /** A chapter's pages, read as the course screens read them. */
    public static void getOfficialCourseWare(Context context, long kid, long classId, long lessonId,
                                             OnGetOfficialCourseWare listener) {
        // kid, classId and lessonId pass through unchanged, and the inner listener's boolean is
        // forwarded as the second argument just as it arrives.
        com.obvalia.course.operation.CourseWareOperation.getOfficialCourseWare(context, kid, classId, lessonId,
                new com.obvalia.course.operation.CourseWareOperation.OnGetOfficialCourseWare() {
                    @Override
                    public void onGetOfficialCourseSuccess(ArrayList<InnerContent> innerContents, boolean copyright) {
                        // The typed list goes out through the raw ArrayList parameter, so callers
                        // see no element type.
                        listener.onGetOfficialCourseSuccess(innerContents, copyright);
                    }

                    @Override
                    public void onGetOfficialCourseFailed(String message) {
                        listener.onGetOfficialCourseFailed(message);
                    }
                });
    }

    /** Saves which page (its photo id and index) of which chapter the class shows. */
    public static void setOfficialCourseWare(Context context, long classId, long chapterId, long lessonId,
                                             long photoId, int index, OnSetOfficialCourseWare listener) {
        // All five values go as separate parameters, and the request is bound to the lifecycle
        // owner of the context.
        new HttpTaskBuilder("/ugc/curriculum/class/courseware/page/set")
                .addParam("clid", classId)
                .addParam("chapterid", chapterId)
                .addParam("lessonid", lessonId)
                .addParam("photoid", photoId)
                .addParam("index", index)
                .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(context))
                .setListener(task -> {
                    // Success reports nothing from the reply; failure passes only its error
                    // message.
                    if (task.result.success) {
                        listener.onSetSuccess();
                    } else {
                        listener.onSetFailed(task.result.errorMessage());
                    }
                })
                .execute();
    }
}
