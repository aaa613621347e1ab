package com.rendavel.profile.operation;

import android.content.Context;

import com.obvalia.network.HttpTask;
import com.obvalia.talk.baseservice.query.HttpTaskBuilder;

/**
 * Requests about another user from the profile pages: the remark name shown for them and the
 * record of a play of their voice introduction.
 */
public class UserOperation {

    /**
     * Saves the remark name shown for user uid; the listener gets the finished task.
     */
    public static void setRemark(Context context, long uid, String remark, HttpTask.Listener listener) {
        new HttpTaskBuilder("/account/remark/set")
                .addParam("uid", uid)
                .addParam("remark", remark)
                .setListener(listener)
                .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(context))
                .execute();
    }

    /**
     * Records one play of the voice introduction of user owner.
     */
    public static void reportVoicePlay(Context context, long owner, HttpTask.Listener listener) {
        new HttpTaskBuilder("/account/play/record")
                .addParam("owner", owner)
                .setListener(listener)
                .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(context))
                .execute();
    }
}
