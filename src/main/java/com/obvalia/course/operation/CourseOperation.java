/*
 * Wraps each server call in an HttpTaskBuilder made by request, which ties the task to the
 * lifecycle owner found for the context, adds the parameters under the server's keys and executes
 * it. Calls that take an HttpTask.Listener hand the finished task to the caller unread. The typed
 * calls check success, pull the "ent" object out of the reply and turn it into model objects or
 * values before calling back, and they pass the server's error message on failure. Except in
 * getCourseType, a null typed listener still sends the request and only skips the callback.
 */
package com.obvalia.course.operation;

import android.content.Context;

import com.obvalia.course.base.Course;
import com.obvalia.course.base.CourseClass;
import com.obvalia.course.base.CoursePurchase;
import com.obvalia.course.base.Lesson;
import com.obvalia.network.HttpTask;
import com.obvalia.talk.baseservice.course.Channel;
import com.obvalia.talk.baseservice.course.CourseType;
import com.obvalia.talk.baseservice.query.HttpTaskBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The course requests of the course screens: detail, collect, top, selling, delete, validity,
 * free trial and class editing. Each is a POST to the app's API server, bound to the context's
 * lifecycle; the listener gets the finished task or, for the typed callbacks, the parsed reply.
 */
public class CourseOperation {

    /**
     * These are the parameter keys shared by several requests; the course id goes out as kid and
     * the class id as classid.
     */
    private static final String KID = "kid";
    private static final String CHANNEL = "channel";
    private static final String REFER = "refer";
    private static final String SID = "sid";
    private static final String CLASS_ID = "classid";

    /**
     * Every request here starts from this builder, so each one is bound to the lifecycle owner
     * that getLifecycleOwner finds for the context.
     */
    private static HttpTaskBuilder request(Context context, String suffix) {
        return new HttpTaskBuilder(suffix).setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(context));
    }

    /**
     * Reads "ent"."info" from a reply and gives null when either object is missing; every caller
     * here uses it only after a success check.
     */
    private static JSONObject info(HttpTask task) {
        JSONObject ent = task.result.data.optJSONObject("ent");
        return ent == null ? null : ent.optJSONObject("info");
    }

    /**
     * The detail of a course; sid is the purchase to price it for (0 for none), levelId the chosen
     * level (sent only when positive).
     */
    public static void getCourseDetail(Context context, long sid, Channel channel, long courseId, long levelId,
                                       HttpTask.Listener listener) {
        // version is always sent as 2, and sid goes out even when it is 0.
        HttpTaskBuilder builder = request(context, "/ugc/curriculum/detail")
                .addParam(KID, courseId)
                .addParam(CHANNEL, channel.getValue())
                .addParam(SID, sid)
                .addParam("version", 2);
        // A level id of 0 or less leaves clid out, so the request names no level; the shorter
        // overload relies on this by passing 0.
        if (levelId > 0) {
            builder.addParam("clid", levelId);
        }
        builder.setListener(listener).execute();
    }

    /**
     * Sends the same request with no level chosen.
     */
    public static void getCourseDetail(Context context, long sid, Channel channel, long courseId,
                                       HttpTask.Listener listener) {
        getCourseDetail(context, sid, channel, courseId, 0, listener);
    }

    /** The type of a course, read from its detail; a failed request hands on the server's message. */
    public static void getCourseType(Context context, long courseId, OnGetCourseType listener) {
        // The request carries no purchase (sid 0) and an unknown channel, and only the course info
        // of the reply is read.
        getCourseDetail(context, 0, Channel.kUnKnown, courseId, task -> {
            // A failed request, a reply with no data or one without "ent" all leave ent null and
            // go to the String overload with the error message; otherwise the CourseType overload
            // gets the type parsed from "ent"."info".
            JSONObject ent = task.result.success && task.result.data != null ? task.result.data.optJSONObject("ent") : null;
            if (ent == null) {
                listener.onGetCourseType(task.result.errorMessage());
            } else {
                listener.onGetCourseType(new Course().parse(ent.optJSONObject("info")).getCourseType());
            }
        });
    }

    public static void collectCourse(Context context, long courseId, boolean collect, long refer, Channel channel,
                                     HttpTask.Listener listener) {
        // collect goes out as 1 to collect and 0 to remove it; refer and channel are passed on
        // unchanged.
        request(context, "/ugc/curriculum/collect")
                .addParam(KID, courseId)
                .addParam("collect", collect ? 1 : 0)
                .addParam(REFER, refer)
                .addParam(CHANNEL, channel.getValue())
                .setListener(listener).execute();
    }

    /**
     * Deletes by course id alone; the finished task goes to the listener with no check here.
     */
    public static void deleteCourse(Context context, long courseId, HttpTask.Listener listener) {
        request(context, "/ugc/curriculum/delete")
                .addParam(KID, courseId)
                .setListener(listener).execute();
    }

    /** Puts the course first in the owner's list. */
    public static void setTop(Context context, Course course, HttpTask.Listener listener) {
        // Only the course's id is sent; nothing else in the Course object is read.
        request(context, "/ugc/curriculum/top")
                .addParam(KID, course.getCourseId())
                .setListener(listener).execute();
    }

    public static void setSellingStopped(Context context, long courseId, boolean stopped, HttpTask.Listener listener) {
        // stopped true sends stop 1 and false sends 0.
        request(context, "/ugc/curriculum/stop")
                .addParam(KID, courseId)
                .addParam("stop", stopped ? 1 : 0)
                .setListener(listener).execute();
    }

    /** Puts a class course on sale or takes it off. */
    public static void toggleSale(Context context, long courseId, boolean onSale, long refer, Channel channel,
                                  HttpTask.Listener listener) {
        // onSale true sends onsale 1 and false sends 0; refer and channel are passed as given.
        request(context, "/ugc/curriculum/sale")
                .addParam(KID, courseId)
                .addParam("onsale", onSale ? 1 : 0)
                .addParam(REFER, refer)
                .addParam(CHANNEL, channel.getValue())
                .setListener(listener).execute();
    }

    /** Extends the validity of a purchase by the given days; the reply's purchase replaces the old one. */
    public static void extendCourseValidity(Context context, long sid, int days, OnExtendCourseValidity listener) {
        request(context, "/ugc/curriculum/buy/extend")
                .addParam(SID, sid)
                .addParam("days", days)
                .setListener(task -> {
                    // A null listener does not stop the request; only the reply is ignored.
                    if (listener == null) {
                        return;
                    }
                    if (task.result.success) {
                        // The purchase is parsed from "ent"."info" of the reply.
                        listener.onSuccess(new CoursePurchase().parse(info(task)));
                    } else {
                        listener.onFailure(task.result.errorMessage());
                    }
                }).execute();
    }

    /** Whether the user already has a free-trial appointment for the official course, and its times. */
    public static void checkOfficialCourseAppointment(Context context, long courseId,
                                                      OnCheckOfficialCourseAppointment listener) {
        request(context, "/reserve/appointment/freetrial/check")
                .addParam(KID, courseId)
                .setListener(task -> {
                    if (listener == null) {
                        return;
                    }
                    if (task.result.success) {
                        // A success reply without "ent" counts as no appointment, with empty start
                        // and end strings, rather than as a failure.
                        JSONObject ent = task.result.data.optJSONObject("ent");
                        listener.onSuccess(ent != null && ent.optBoolean("has"),
                                ent == null ? "" : ent.optString("start"),
                                ent == null ? "" : ent.optString("end"));
                    } else {
                        listener.onFailed(task.result.errorMessage());
                    }
                }).execute();
    }

    public static void applyFreeTrial(Context context, long courseId, String countryCode, String phone,
                                      Channel channel, long refer, OnFreeTrialApply listener) {
        // The phone number and its country code go out as given; on success the callback carries
        // no data.
        request(context, "/ugc/curriculum/freetrial/apply")
                .addParam(KID, courseId)
                .addParam("countrycode", countryCode)
                .addParam("phone", phone)
                .addParam(CHANNEL, channel.getValue())
                .addParam(REFER, refer)
                .setListener(task -> {
                    if (listener == null) {
                        return;
                    }
                    if (task.result.success) {
                        listener.onSuccess();
                    } else {
                        listener.onFailed(task.result.errorMessage());
                    }
                }).execute();
    }

    /**
     * Creates a class of a class course; the reply holds the class and its lessons.
     */
    public static void createCourseClass(Context context, long courseId, String name, long priceId, int maxStudents,
                                         OnCreateCourseClass listener) {
        request(context, "/ugc/curriculum/class/create")
                .addParam(KID, courseId)
                .addParam("name", name)
                .addParam("priceid", priceId)
                .addParam("maxstudents", maxStudents)
                .setListener(task -> {
                    if (listener == null) {
                        return;
                    }
                    // Returns early so that nothing is parsed from a failed reply.
                    if (!task.result.success) {
                        listener.onFailure(task.result.errorMessage());
                        return;
                    }
                    // Lessons come from "ent"."lessons" and the class from "ent"."info"; a missing
                    // array gives an empty list, so a reply with info but no lessons calls
                    // onSuccess with the class and a list of size 0.
                    JSONObject ent = task.result.data.optJSONObject("ent");
                    ArrayList<Lesson> lessons = new ArrayList<>();
                    JSONArray array = ent == null ? null : ent.optJSONArray("lessons");
                    for (int i = 0; array != null && i < array.length(); i++) {
                        lessons.add(Lesson.parse(array.optJSONObject(i)));
                    }
                    listener.onSuccess(new CourseClass().parse(info(task)), lessons);
                }).execute();
    }

    public static void deleteCourseClass(Context context, long courseId, long classId, OnDeleteCourseClass listener) {
        request(context, "/ugc/curriculum/class/delete")
                .addParam(KID, courseId)
                .addParam(CLASS_ID, classId)
                .setListener(task -> {
                    if (listener == null) {
                        return;
                    }
                    if (task.result.success) {
                        listener.onSuccess();
                    } else {
                        listener.onFailure(task.result.errorMessage());
                    }
                }).execute();
    }

    public static void setClassName(Context context, long classId, String name, OnSetClassName listener) {
        // Only the class id and the new name are sent, with no course id.
        request(context, "/ugc/curriculum/class/name")
                .addParam(CLASS_ID, classId)
                .addParam("name", name)
                .setListener(task -> {
                    if (listener == null) {
                        return;
                    }
                    if (task.result.success) {
                        listener.onSuccess();
                    } else {
                        listener.onFailure(task.result.errorMessage());
                    }
                }).execute();
    }

    /** Sets when a lesson starts (seconds). */
    public static void setLessonTime(Context context, long courseId, long lessonId, long startTime,
                                     OnSetLessonTime listener) {
        // The lesson id goes out as lessonid and the time as start, with no conversion.
        request(context, "/ugc/curriculum/class/lesson/time")
                .addParam(KID, courseId)
                .addParam("lessonid", lessonId)
                .addParam("start", startTime)
                .setListener(task -> {
                    if (listener == null) {
                        return;
                    }
                    if (task.result.success) {
                        listener.onSuccess();
                    } else {
                        listener.onFailure(task.result.errorMessage());
                    }
                }).execute();
    }

    /**
     * How many classes the signed-in user and another member of a lesson have had together, and
     * whether the user follows them ("ent": "count", "followed", "uid").
     */
    public static void getTogetherInfo(Context context, long lessonId, long ctuid, OnGetTogetherInfo listener) {
        request(context, "/ugc/curriculum/lesson/together/info")
                .addParam("lessonid", lessonId)
                .addParam("ctuid", ctuid)
                .setListener(task -> {
                    if (listener == null) {
                        return;
                    }
                    // Only a success reply that holds "ent" counts; a success without "ent" goes
                    // to the failure callback with the task's error message.
                    JSONObject ent = task.result.success ? task.result.data.optJSONObject("ent") : null;
                    if (ent != null) {
                        // uid falls back to the ctuid that was asked about, so ctuid 42 with no
                        // uid in the reply gives ownerId 42.
                        listener.onGetTogetherInfo(ent.optInt("count"), ent.optBoolean("followed"),
                                ent.optLong("uid", ctuid));
                    } else {
                        listener.onGetTogetherInfoFailed(task.result.errorMessage());
                    }
                }).execute();
    }

    /**
     * Two overloads share one name: the String one gets the error message and the CourseType one
     * gets the parsed type, so an implementer must handle both.
     */
    public interface OnGetCourseType {
        void onGetCourseType(String msg);

        void onGetCourseType(CourseType type);
    }

    /**
     * onSuccess gets the purchase parsed from the reply of extendCourseValidity.
     */
    public interface OnExtendCourseValidity {
        void onSuccess(CoursePurchase purchase);

        void onFailure(String message);
    }

    /**
     * Start and end are the reply's strings as sent, and both are empty when the reply has no
     * "ent".
     */
    public interface OnCheckOfficialCourseAppointment {
        void onSuccess(boolean hasAppointment, String startTime, String endTime);

        void onFailed(String message);
    }

    public interface OnFreeTrialApply {
        void onSuccess();

        void onFailed(String message);
    }

    /**
     * courseTime holds the Lesson objects parsed from the reply's lessons array, and is empty when
     * there is none.
     */
    public interface OnCreateCourseClass {
        void onSuccess(CourseClass courseClass, ArrayList courseTime);

        void onFailure(String msg);
    }

    public interface OnDeleteCourseClass {
        void onSuccess();

        void onFailure(String message);
    }

    public interface OnSetClassName {
        void onSuccess();

        void onFailure(String message);
    }

    public interface OnSetLessonTime {
        void onSuccess();

        void onFailure(String message);
    }

    /**
     * ownerId is the reply's uid, or the ctuid that was asked about when the reply has none.
     */
    public interface OnGetTogetherInfo {
        void onGetTogetherInfo(int togetherCount, boolean isFollowed, long ownerId);

        void onGetTogetherInfoFailed(String msg);
    }
}
