package com.obvalia.live.common.roombase.message.operation;

import android.app.Activity;

import com.obvalia.network.HttpTask;
import com.obvalia.talk.baseservice.query.HttpTaskBuilder;

/**
 * Requests the host (or an assistant) makes on a live room's chat members.
 */
public class DirectBroadcastingOperation {

    /**
     * Takes a member out of the room's chat group (the group's member removal, "dialogid" and "uid").
     */
    public static void removeMember(Activity activity, long dialogId, long uid, HttpTask.Listener listener) {
        new HttpTaskBuilder("/im/group/delmember")
                .addParam("dialogid", dialogId)
                .addParam("uid", uid)
                .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(activity))
                .setListener(listener)
                .execute();
    }
}
