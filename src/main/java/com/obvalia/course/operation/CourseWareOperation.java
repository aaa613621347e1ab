package com.obvalia.course.operation;

import android.content.Context;

import com.obvalia.baselogic.whiteboard.model.InnerContent;
import com.obvalia.talk.baseservice.query.HttpTaskBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Courseware requests: the pages of an official course's lesson, and saving uploaded pictures as
 * the courseware of an official course's level.
 */
public class CourseWareOperation {

    /**
     * The pages of a lesson's courseware ("ent"."data"."pictures"); the flag says whether the
     * pictures are under copyright.
     */
    public static void getOfficialCourseWare(Context context, long kid, long classId, long lessonId,
                                             OnGetOfficialCourseWare listener) {
        // The class id goes out as clid and the lesson id as secid.
        new HttpTaskBuilder("/ugc/curriculum/courseware/get")
                .addParam("kid", kid)
                .addParam("clid", classId)
                .addParam("secid", lessonId)
                .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(context))
                .setListener(task -> {
                    if (listener == null) {
                        return;
                    }
                    if (!task.result.success) {
                        listener.onGetOfficialCourseFailed(task.result.errorMessage());
                        return;
                    }
                    JSONObject ent = task.result.data.optJSONObject("ent");
                    JSONObject data = ent == null ? null : ent.optJSONObject("data");
                    ArrayList<InnerContent> contents = new ArrayList<>();
                    JSONArray pictures = data == null ? null : data.optJSONArray("pictures");
                    for (int i = 0; pictures != null && i < pictures.length(); i++) {
                        contents.add(InnerContent.parse(pictures.optJSONObject(i)));
                    }
                    listener.onGetOfficialCourseSuccess(contents, data != null && data.optBoolean("copyright"));
                }).execute();
    }

    /** Saves the uploaded pictures (their ids) as the courseware of the course's level. */
    public static void setOfficialCourseWare(Context context, long courseId, long levelId, JSONArray pictureIds,
                                             OnSetOfficialCourseWare listener) {
        // The level id goes out as clid and the picture ids as a single JSONArray parameter.
        new HttpTaskBuilder("/ugc/curriculum/courseware/set")
                .addParam("kid", courseId)
                .addParam("clid", levelId)
                .addParam("pictures", pictureIds)
                .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(context))
                .setListener(task -> {
                    if (listener == null) {
                        return;
                    }
                    if (task.result.success) {
                        listener.onSetOfficialCourseSuccess();
                    } else {
                        listener.onSetOfficialCourseFailed(task.result.errorMessage());
                    }
                }).execute();
    }

    public interface OnGetOfficialCourseWare {
        void onGetOfficialCourseSuccess(ArrayList<InnerContent> innerContents, boolean copyright);

        void onGetOfficialCourseFailed(String message);
    }

    public interface OnSetOfficialCourseWare {
        void onSetOfficialCourseSuccess();

        void onSetOfficialCourseFailed(String message);
    }
}
