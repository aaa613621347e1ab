/*
 * Wraps the older classroom's server calls as static methods that each build one HTTP request, run
 * it, and turn the reply into a callback on the given listener. Most requests are bound to the
 * lifecycle owner of the given Context; the white board request takes no Context and attaches
 * none. The lesson read and the level change share one reply rule: success needs both a successful
 * result and an "ent" object, which is parsed into a Lesson using the course type from its
 * "ctype". The white board send encodes its draw state as nested JSON strings first and splits the
 * reply three ways.
 */
package com.rendavel.classroom.old.operation;

import android.content.Context;

import com.obvalia.baselogic.whiteboard.model.DrawInfo;
import com.obvalia.baselogic.whiteboard.model.DrawPositionControlInfo;
import com.obvalia.baselogic.whiteboard.model.InnerContent;
import com.obvalia.network.HttpTask;
import com.obvalia.talk.baseservice.course.CourseType;
import com.obvalia.talk.baseservice.query.HttpTaskBuilder;
import com.rendavel.classroom.old.model.Lesson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The older classroom's requests: the lesson checks and details that open it, the level and
 * remark reads of its members, and the white board's draw state.
 */
public class ClassroomOperation {

    public interface OnGetCourseClassLessonListener {
        void onGetCourseClassLesson(Lesson lesson);

        void onError(String msg);
    }

    public interface OnChangeClassCourseLevel {
        void onChangeLevelSucceeded(Lesson lesson);

        void onChangeLevelFailed(String error);
    }

    public interface OnGetUserRemarkListener {
        void onUserRemarkLoaded(String remark);

        void onUserRemarkFailed(String error);
    }

    public interface OnGetUserLevelListener {
        void onUserLevelLoaded(String level);

        void onUserLevelFailed(String error);
    }

    public interface OnSetMultiWhiteBoard {
        /** The server took the draw state: its reply's "ent" (the new "version"). */
        void onSetWhiteBoardSuccess(String response);

        /** The server holds a newer draw state: its reply's "ent" ("version" and "drawstate"). */
        void onSetWhiteBoardFailed(String response);

        void onSetWhiteBoardError(String response);
    }

    /** Asks which classroom a lesson opens in; url is a path or a full address. */
    public static void checkLessonBase(Context context, long lessonId, String url, String key,
                                       HttpTask.Listener listener) {
        // Unlike the other methods here, the reply goes raw to the HTTP listener, with no parsing
        // in this class.
        new HttpTaskBuilder(url)
                .addParam(key, lessonId)
                .setLifecycleOwner(HttpTaskBuilder.Companion.getLifecycleOwner(context))
                .setListener(listener)
                .execute();
    }

    /** Reads a lesson's detail ("ent") from path, the lesson named under key. */
    public static void getCourseClassLesson(Context context, long id, String path, String key,
                                            OnGetCourseClassLessonListener listener) {
        new HttpTaskBuilder(path)
                .addParam(key, id)
                .setLifecycleOwner(HttpTaskBuilder.Companion.getLifecycleOwner(context))
                .setListener(task -> {
                    // A successful reply without an "ent" object is still reported through
                    // onError.
                    JSONObject ent = task.result.success ? task.result.data.optJSONObject("ent") : null;
                    if (ent != null) {
                        // The course type comes from the reply's own "ctype", turned into a
                        // CourseType by fromValue.
                        listener.onGetCourseClassLesson(Lesson.parse(ent, CourseType.fromValue(ent.optInt("ctype"))));
                    } else {
                        listener.onError(task.result.errorMessage());
                    }
                })
                .execute();
    }

    /** Moves a member of the lesson to another level; the reply's "ent" is the lesson anew. */
    public static void changeClassCourseLevel(Context context, long lessonId, long uid, long levelId,
                                              OnChangeClassCourseLevel listener) {
        new HttpTaskBuilder("/ugc/curriculum/class/lesson/level/set")
                .addParam("lessonid", lessonId)
                .addParam("uid", uid)
                .addParam("level", levelId)
                .setLifecycleOwner(HttpTaskBuilder.Companion.getLifecycleOwner(context))
                .setListener(task -> {
                    // Same rule as the lesson read: a success without "ent" reports failure, and
                    // the updated lesson is parsed with its own "ctype".
                    JSONObject ent = task.result.success ? task.result.data.optJSONObject("ent") : null;
                    if (ent != null) {
                        listener.onChangeLevelSucceeded(Lesson.parse(ent, CourseType.fromValue(ent.optInt("ctype"))));
                    } else {
                        listener.onChangeLevelFailed(task.result.errorMessage());
                    }
                })
                .execute();
    }

    /** Reads the teacher's remark on the lesson ("ent.remark"). */
    public static void getUserRemark(Context context, long lessonId, OnGetUserRemarkListener listener) {
        new HttpTaskBuilder("/ugc/curriculum/lesson/remark")
                .addParam("lessonid", lessonId)
                .setLifecycleOwner(HttpTaskBuilder.Companion.getLifecycleOwner(context))
                .setListener(task -> {
                    if (task.result.success) {
                        JSONObject ent = task.result.data.optJSONObject("ent");
                        // Unlike the lesson reads, a success without "ent" is not a failure: the
                        // listener gets an empty string, and optString also gives an empty string
                        // when "remark" is absent.
                        listener.onUserRemarkLoaded(ent == null ? "" : ent.optString("remark"));
                    } else {
                        listener.onUserRemarkFailed(task.result.errorMessage());
                    }
                })
                .execute();
    }

    /** Reads a member's level name ("ent.level"). */
    public static void getUserLevel(Context context, Long uid, OnGetUserLevelListener listener) {
        new HttpTaskBuilder("/userinfo/getlevel")
                .addParam("uid", uid)
                .setLifecycleOwner(HttpTaskBuilder.Companion.getLifecycleOwner(context))
                .setListener(task -> {
                    if (task.result.success) {
                        JSONObject ent = task.result.data.optJSONObject("ent");
                        // As with the remark read, an empty string results when "ent" or "level"
                        // is missing.
                        listener.onUserLevelLoaded(ent == null ? "" : ent.optString("level"));
                    } else {
                        listener.onUserLevelFailed(task.result.errorMessage());
                    }
                })
                .execute();
    }

    /**
     * Sends the white board's draw state at the version this side knows. A reply that fails with
     * the server's own draw state in "ent" means a newer version stands there.
     */
    public static void setMultiWhiteBoard(long roomId, ArrayList allDrawInfo, DrawPositionControlInfo viewArea,
                                          InnerContent content, double scale, long contentId, int version,
                                          OnSetMultiWhiteBoard listener) {
        // drawState is built first and later stored in params as a string, so the server receives
        // it as text inside the request's JSON.
        JSONObject drawState = new JSONObject();
        JSONObject params = new JSONObject();
        try {
            JSONArray paths = new JSONArray();
            if (allDrawInfo != null) {
                // Every element is cast to DrawInfo, so the list may hold nothing else.
                for (Object item : allDrawInfo) {
                    DrawInfo info = (DrawInfo) item;
                    JSONArray path = new JSONArray();
                    for (int i = 0; i < info.getLength(); i++) {
                        path.put(info.get(i).toJson());
                    }
                    // Each stroke becomes the text of an object with its uid, its "cate" value and
                    // its point list, and the array of those texts is itself stored as one string
                    // under "paths". For two strokes, "paths" holds the text of an array of two
                    // strings.
                    paths.put(new JSONObject().put("uid", info.getUid()).put("cate", info.getCate())
                            .put("path", path).toString());
                }
            }
            drawState.put("paths", paths.toString());
            if (viewArea != null) {
                drawState.put("viewarea", viewArea.toJson());
            }
            // coursewareid is always sent; id, type and imageurl only when content is given, and
            // viewarea only when viewArea is given.
            drawState.put("coursewareid", contentId);
            if (content != null) {
                drawState.put("id", content.getId());
                drawState.put("type", content.getType());
                drawState.put("imageurl", content.getUrl());
            }
            params.put("roomid", roomId);
            params.put("version", version);
            params.put("scale", scale);
            params.put("drawstate", drawState.toString());
        } catch (JSONException e) {
            listener.onSetWhiteBoardError(e.getMessage());
            return;
        }
        // The JSON body is set whole with setParams instead of single addParam calls.
        new HttpTaskBuilder("/rtc/multi/room/whiteboard/set")
                .setParams(params)
                .setListener(task -> {
                    // data is checked for null here because "ent" is read on failure as well as on
                    // success.
                    JSONObject ent = task.result.data == null ? null : task.result.data.optJSONObject("ent");
                    if (task.result.success) {
                        // A success without "ent" still reports success, with "{}" as the text.
                        listener.onSetWhiteBoardSuccess(ent == null ? "{}" : ent.toString());
                    } else if (ent != null && ent.has("drawstate")) {
                        listener.onSetWhiteBoardFailed(ent.toString());
                    } else {
                        listener.onSetWhiteBoardError(task.result.errorMessage());
                    }
                })
                .execute();
    }
}
