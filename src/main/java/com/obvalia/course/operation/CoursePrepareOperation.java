package com.obvalia.course.operation;

import android.content.Context;

import com.obvalia.talk.baseservice.query.HttpTaskBuilder;

/**
 * Tells the server the user starts preparing a lesson of a course with the practice robot, so the
 * robot chat knows the course, level and kind.
 */
public class CoursePrepareOperation {

    public static void startPrepare(Context context, long courseId, long levelId, int courseType) {
        new HttpTaskBuilder("/ugc/curriculum/prepare/start")
                .addParam("kid", courseId)
                .addParam("clid", levelId)
                .addParam("ctype", courseType)
                .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(context))
                .execute();
    }
}
