/*
 * Fetches the check-in share data in one request and hands it to a GetCheckInShareInfo listener:
 * onError on failure, onShareInfo otherwise.
 */
package com.rendavel.rating.customer.operation;

import com.obvalia.talk.baseservice.query.HttpTaskBuilder;

import org.json.JSONObject;

/**
 * The signed-in student's check-in card: the share picture, the score (hundredths), the talk
 * time (seconds) and whether today is checked in.
 */
public class CheckInShareOperation {

    public static void getCheckInShareInfo(GetCheckInShareInfo listener) {
        new HttpTaskBuilder("/checkin/share/info/get")
                .setListener(task -> {
                    if (!task.result.success) {
                        listener.onError(task.result.errMsg());
                        return;
                    }
                    JSONObject ent = task.result.data.optJSONObject("ent");
                    // A missing ent still yields onShareInfo, with zero score and duration and a
                    // false check-in flag.
                    if (ent == null) {
                        ent = new JSONObject();
                    }
                    listener.onShareInfo(ent.optString("url"), ent.optInt("score"),
                            ent.optInt("duration"), ent.optBoolean("checkin"));
                }).execute();
    }

    public interface GetCheckInShareInfo {
        void onError(String error);

        /**
         * Values come from ent's url, score, duration and checkin keys.
         */
        void onShareInfo(String url, int score, int duration, boolean checkIn);
    }
}
