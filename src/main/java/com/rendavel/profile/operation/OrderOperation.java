/*
 * Reads and writes the satisfaction ratings of teachers and lessons through two server endpoints,
 * reporting through callback interfaces. loadTeacherEnjoySet fetches a teacher's score, the
 * average score and a count. setEnjoySet submits a student's rating of a lesson's teacher and
 * courseware. Each request is bound to the context's lifecycle owner, and the listener is called
 * when the task finishes.
 */
package com.rendavel.profile.operation;

import android.content.Context;

import com.obvalia.talk.baseservice.query.HttpTaskBuilder;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderOperation {

    /**
     * Reports failure in two cases: when the request fails, and when a successful reply has no
     * "ent" object (with an empty message).
     */
    public static void loadTeacherEnjoySet(Context context, long tuid, OnGetTeacherEnjoySet onGetTeacherEnjoySet) {
        JSONObject params = new JSONObject();
        try {
            params.put("tuid", tuid);
        } catch (JSONException e) {
            // Unlike the other parameter builders here, a failure to build the parameters shows a
            // toast, and the request is still sent.
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(e.getMessage());
        }

        new HttpTaskBuilder("/wechat/enjoynote/comment/get")
                .setParams(params)
                .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(context))
                .setListener(task -> {
                    if (task.result.success) {
                        JSONObject ent = task.result.data.optJSONObject("ent");
                        if (ent == null) {
                            if (onGetTeacherEnjoySet != null) {
                                onGetTeacherEnjoySet.onGetTeacherEnjoySetFailed("");
                            }
                            return;
                        }

                        if (onGetTeacherEnjoySet != null) {
                            // optDouble yields NaN for a missing score or average, and optInt
                            // yields 0 for a missing count.
                            onGetTeacherEnjoySet.onGetTeacherEnjoySet(ent.optDouble("teacher_cn"), ent.optDouble("avgteacher_cn"), ent.optInt("number"));
                        }
                    } else {
                        if (onGetTeacherEnjoySet != null) {
                            onGetTeacherEnjoySet.onGetTeacherEnjoySetFailed(task.result.errMsg());
                        }
                    }
                }).execute();
    }

    /**
     * score is this teacher's rating and avg is the average rating, both from the server. number
     * is the count it returns.
     */
    public interface OnGetTeacherEnjoySet {
        void onGetTeacherEnjoySet(double score, double avg, int number);

        void onGetTeacherEnjoySetFailed(String err);
    }

    /**
     * Sends the student's ratings of a lesson's teacher and courseware, with the reason given.
     */
    public static void setEnjoySet(Context context, long lessonId, long teacherId, int teacherRating,
                                   int courseWareRating, String reason, OnSetEnjoySet onSetEnjoySet) {
        JSONObject params = new JSONObject();
        try {
            params.put("lessonid", lessonId);
            params.put("tuid", teacherId);
            params.put("teacher", teacherRating);
            params.put("courseware", courseWareRating);
            // org.json drops a key whose value is null, so a null reason is left out of the
            // request.
            params.put("reason", reason);
        } catch (JSONException ignored) {
        }
        new HttpTaskBuilder("/wechat/enjoynote/comment/set")
                .setParams(params)
                .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(context))
                .setListener(task -> {
                    // The request is sent even when there is no listener; only the result is
                    // ignored.
                    if (onSetEnjoySet == null) {
                        return;
                    }
                    if (task.result.success) {
                        onSetEnjoySet.onSetEnjoySetSuccess();
                    } else {
                        onSetEnjoySet.onSetEnjoySetFailed(task.result.errMsg());
                    }
                }).execute();
    }

    public interface OnSetEnjoySet {
        void onSetEnjoySetSuccess();

        void onSetEnjoySetFailed(String msg);
    }
}
