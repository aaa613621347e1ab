/*
 * Asks the server for badge data and hands the parsed results to caller-supplied listeners.
 * loadBadgeShareImage fetches a share image for a badge key, opens the share view itself and then
 * reports the QR code and picture to the listener. loadProfileBadges fetches a user's badges,
 * parses each entry into a Badge and reports the count together with the list. Both requests are
 * tied to a lifecycle owner through HttpTaskBuilder, and their listeners run when the task
 * completes.
 */
package com.rendavel.profile.operation;

import android.app.Activity;
import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;

import cn.weldalor.im.picture.PictureMessageContent;

import com.rendavel.profile.utils.InitShareView;
import com.obvalia.talk.baseservice.badge.Badge;
import com.obvalia.talk.baseservice.query.HttpTaskBuilder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BadgeOperation {

    /**
     * Sends the key, and on success opens the share view before the listener is told. Both URLs
     * are read from the "ent" object; optString gives "" for a missing field. When "ent" or its
     * "img" is absent, neither callback runs.
     */
    public static void loadBadgeShareImage(Activity activity, String imageKey, OnGetBadgeShareImage onGetBadgeShareImage) {
        JSONObject params = new JSONObject();
        try {
            // If this throws, the exception is swallowed and the request is sent without the key.
            params.put("key", imageKey);
        } catch (JSONException e) {
        }

        new HttpTaskBuilder("/honour/badge/info/share/img/v2")
                .setParams(params)
                .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(activity))
                .setListener(task -> {
                    if (task.result.success) {
                        JSONObject ent = task.result.data.optJSONObject("ent");

                        String url = ent != null ? ent.optString("img") : "";
                        String qrCodeUrl = ent != null ? ent.optString("qrcode") : "";
                        if (!TextUtils.isEmpty(url)) {
                            // The share URL comes from the picture wrapper built from the raw URL,
                            // not from the raw string itself.
                            PictureMessageContent file = new PictureMessageContent().withUrl(url);
                            String shareUrl = file.getPictureUrl();
                            InitShareView.shareImage(activity, file, shareUrl);
                            if (onGetBadgeShareImage != null) {
                                onGetBadgeShareImage.onGetBadgeShareImage(qrCodeUrl, shareUrl, file);
                            }
                        }
                    } else {
                        if (onGetBadgeShareImage != null) {
                            onGetBadgeShareImage.onGetBadgeShareImageFailed(task.result.errMsg());
                        }
                    }
                }).execute();
    }

    /**
     * Reports only on success with a non-null "ent" and a non-null listener; a failed request
     * calls nothing.
     */
    public static void loadProfileBadges(LifecycleOwner lifecycleOwner, long uid, OnGetProfileBadge onGetProfileBadge) {
        JSONObject params = new JSONObject();
        try {
            params.put("owner", uid);
        } catch (JSONException e) {
        }

        new HttpTaskBuilder("/honour/badges/for/profile")
                .setParams(params)
                .setLifecycleOwner(lifecycleOwner)
                .setListener(task -> {
                    if (task.result.success) {
                        JSONObject ent = task.result.data.optJSONObject("ent");
                        if (ent != null && onGetProfileBadge != null) {
                            final ArrayList<Badge> badges = new ArrayList<>();
                            JSONArray jsonArray = ent.optJSONArray("badges");
                            if (jsonArray != null) {
                                // Entries that are not JSON objects, or that parse to null, are
                                // skipped, so the list can be shorter than the array. For example,
                                // [obj, "x", obj] gives two badges.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                                    if (jsonObject != null) {
                                        Badge item = new Badge().parse(jsonObject);
                                        if (item != null) {
                                            badges.add(item);
                                        }
                                    }
                                }
                            }
                            // The count is read from "badgecn", which is 0 when absent, and does
                            // not depend on how many badges parsed.
                            onGetProfileBadge.onGetProfileBadge(ent.optInt("badgecn"), badges);
                        }
                    }
                }).execute();
    }

    /**
     * The success callback receives the QR code URL (possibly ""), the share URL and the picture.
     * The failure callback receives the server's error message.
     */
    public interface OnGetBadgeShareImage {
        void onGetBadgeShareImage(String qrCodeUrl, String shareUrl, PictureMessageContent file);

        void onGetBadgeShareImageFailed(String err);
    }

    public interface OnGetProfileBadge {
        void onGetProfileBadge(int count, ArrayList<Badge> badgeList);
    }
}
