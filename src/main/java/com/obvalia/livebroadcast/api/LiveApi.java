package com.obvalia.livebroadcast.api;

import com.obvalia.account.image.InnerPhoto;
import com.obvalia.live.common.model.DirectBroadcastingCategory;
import com.obvalia.live.common.model.RoomInfo;
import com.obvalia.live.common.model.SeriesDirectBroadcastingLesson;
import com.obvalia.talk.baseservice.query.HttpTaskBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The live-cast requests the older create and edit pages send that no built view model holds. Keys follow the
 * create page's ("title", "desc", "avatar", "istesview": 1 teachers only, 2 everyone).
 */
public final class LiveApi {

    public interface PublishCallback {
        void onSuccess();

        void onFailure(String error);
    }

    public interface LessonCallback {
        void onFailure(String msg);

        void onSuccess(SeriesDirectBroadcastingLesson lesson);
    }

    public interface CreateCallback {
        void onSuccess(RoomInfo room);

        void onFailure(String msg);
    }

    private LiveApi() {
    }

    /**
     * Creates a live cast from the page's fields (title, desc, avatar, beginst, duration, price, priceques, ltype,
     * istesview), its photos (null for none), a series' lessons and its category; the reply's "ent" is the room.
     */
    public static void createLive(JSONObject config, JSONArray photos, JSONArray lessons,
                                  DirectBroadcastingCategory category, CreateCallback callback) {
        try {
            if (photos != null) {
                config.put("photos", photos);
            }
            config.put("lessons", lessons);
            config.put("category", category.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpTaskBuilder("/ugc/livecast/create")
                .setParams(config)
                .setListener(task -> {
                    if (task.result.success) {
                        callback.onSuccess(new RoomInfo().parse(task.result.data.optJSONObject("ent")));
                    } else {
                        callback.onFailure(task.result.errMsg());
                    }
                })
                .execute();
    }

    /** Saves a room's title, introduction, cover, category, teacher-only flag and photos. */
    public static void updateRoomInfo(long roomId, String title, String description, InnerPhoto cover,
                                      DirectBroadcastingCategory category, boolean teacherOnly,
                                      JSONArray photos, PublishCallback callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("lid", roomId);
            json.put("title", title);
            json.put("desc", description);
            json.put("avatar", cover.getUrl());
            json.put("category", category.getId());
            json.put("istesview", teacherOnly ? 1 : 2);
            if (photos != null) {
                json.put("photos", photos);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpTaskBuilder("/ugc/livecast/update")
                .setParams(json)
                .setListener(task -> {
                    if (task.result.success) {
                        callback.onSuccess();
                    } else {
                        callback.onFailure(task.result.errMsg());
                    }
                })
                .execute();
    }

    /** Moves one lesson of a series to a new start (seconds) under a new title; the reply's "ent" is the lesson. */
    public static void updateLesson(long lessonId, long roomId, long startTime, String title, LessonCallback callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", lessonId);
            json.put("lid", roomId);
            json.put("start_time", startTime);
            json.put("title", title);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpTaskBuilder("/ugc/livecast/lesson/update")
                .setParams(json)
                .setListener(task -> {
                    if (task.result.success) {
                        callback.onSuccess(new SeriesDirectBroadcastingLesson().parse(task.result.data.optJSONObject("ent")));
                    } else {
                        callback.onFailure(task.result.errMsg());
                    }
                })
                .execute();
    }
}
