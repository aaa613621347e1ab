/*
 * Sends one request per call about a single note, and each is built the same way. The builder gets
 * a path, the note's id and fields as parameters, and the lifecycle owner found for the context.
 * Every method but addPlayCount also sets a listener, then the request is executed at once. The
 * methods return nothing; results reach only the listener.
 */
package com.obvalia.note.operation;

import android.content.Context;

import com.obvalia.network.HttpTask;
import com.obvalia.talk.baseservice.query.HttpTaskBuilder;

import org.json.JSONArray;

/**
 * Requests on one note: read, count a read, publish, edit and delete. The listener gets the finished task; on success
 * its result data holds the note under "ent"/"info" and its author under "ext"/"users".
 */
public class NoteOperation {

    public static void getNoteDetail(Context context, long noteId, HttpTask.Listener listener) {
        new HttpTaskBuilder("/wechat/enjoynote/note/get")
                .addParam("id", noteId)
                .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(context))
                .setListener(listener)
                .execute();
    }

    /** Counts one more read of the note; the reply is not awaited. */
    public static void addPlayCount(Context context, long noteId) {
        // No listener is set, so neither success nor failure reaches the caller.
        new HttpTaskBuilder("/wechat/enjoynote/note/play")
                .addParam("id", noteId)
                .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(context))
                .execute();
    }

    /**
     * No id is sent; photos go as one JSON array parameter beside title and content.
     */
    public static void createNote(Context context, String title, String content, JSONArray photos,
                                  HttpTask.Listener listener) {
        new HttpTaskBuilder("/wechat/enjoynote/note/create")
                .addParam("title", title)
                .addParam("content", content)
                .addParam("photos", photos)
                .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(context))
                .setListener(listener)
                .execute();
    }

    /**
     * Takes the same parameters as createNote plus the id of the note to change; each call sends
     * every field.
     */
    public static void updateNote(Context context, long noteId, String title, String content,
                                  JSONArray photos, HttpTask.Listener listener) {
        new HttpTaskBuilder("/wechat/enjoynote/note/update")
                .addParam("id", noteId)
                .addParam("title", title)
                .addParam("content", content)
                .addParam("photos", photos)
                .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(context))
                .setListener(listener)
                .execute();
    }

    /**
     * This call changes no local list; only the request is sent.
     */
    public static void deleteNote(Context context, long noteId, HttpTask.Listener listener) {
        new HttpTaskBuilder("/wechat/enjoynote/note/delete")
                .addParam("id", noteId)
                .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(context))
                .setListener(listener)
                .execute();
    }
}
