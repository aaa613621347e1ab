/*
 * Static helpers that post a teacher's remark (with points, room id and user id) or reply for an
 * order to the teacher API, each request bound to the lifecycle owner found for the context. Each
 * result goes to the given listener's succeeded or failed method; with a null listener the request
 * is still sent, but nothing is reported.
 */
package com.rendavel.rating.teacher.operation;

import android.content.Context;

import com.obvalia.talk.baseservice.query.HttpTaskBuilder;

/**
 * The teacher's answers on a finished class: the remark on the student (with the stars added now)
 * and the reply to the student's comment.
 */
public class OrderOperation {

    /**
     * All values are sent as given; none are checked here.
     */
    public static void remark(Context context, long orderId, String remark, int point, long roomId,
                              long uid, OnRemark listener) {
        new HttpTaskBuilder("/teacherapi/evaluate/remark/set")
                .addParam("orderid", orderId)
                .addParam("remark", remark)
                .addParam("point", point)
                .addParam("roomid", roomId)
                .addParam("uid", uid)
                .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(context))
                .setListener(task -> {
                    // The listener is checked only when the result arrives, so the request goes
                    // out even without one.
                    if (listener == null) {
                        return;
                    }
                    if (task.result.success) {
                        listener.onRemarkSucceeded();
                    } else {
                        // The failure message is the task result's errMsg().
                        listener.onRemarkFailed(task.result.errMsg());
                    }
                }).execute();
    }

    public static void reply(Context context, long orderId, String reply, OnReply listener) {
        new HttpTaskBuilder("/teacherapi/evaluate/reply/set")
                .addParam("orderid", orderId)
                .addParam("reply", reply)
                .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(context))
                .setListener(task -> {
                    if (listener == null) {
                        return;
                    }
                    if (task.result.success) {
                        listener.onReplySucceeded();
                    } else {
                        listener.onReplyFailed(task.result.errMsg());
                    }
                }).execute();
    }

    /**
     * Exactly one of the two methods is called for each finished request that has a listener.
     */
    public interface OnRemark {
        void onRemarkSucceeded();

        void onRemarkFailed(String error);
    }

    public interface OnReply {
        void onReplySucceeded();

        void onReplyFailed(String error);
    }
}
