/*
 * Holds a shareable card with two titles, an image, a link, share texts, a route, an action and a
 * display size, and converts it to and from JSON. fromJson fills the fields of the same instance
 * and returns it, so it chains after the no-argument constructor. toJson writes the image and
 * description under two keys each, and fromJson reads both of those keys. getTitle picks the
 * Chinese or English title from the device locale.
 */
package com.obvalia.baselogic.share;

import android.text.TextUtils;

import com.obvalia.baselogic.model.Action;
import com.obvalia.utils.AndroidPlatformUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class RendaVelCard implements Serializable {

    public enum ShowType {
        kLargeCard(1),
        kSmallCard(2);

        private final int value;

        ShowType(int value) {
            this.value = value;
        }

        /**
         * Linear scan over both constants; any value without a match, such as 0 or 3, falls back
         * to kLargeCard.
         */
        public static ShowType fromValue(int value) {
            for (ShowType type : ShowType.values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return kLargeCard;
        }

        public int getValue() {
            return value;
        }
    }

    private String title;
    private String titleEn;
    private String imageUrl;
    private String url;
    private String shareTitle;
    private String shareDescription;
    private String shareImage;
    private String route;
    private Action action;
    private ShowType showType;

    public RendaVelCard() {
    }

    /**
     * Sets route to an empty string rather than null; action and showType stay null until set or
     * parsed.
     */
    public RendaVelCard(String title, String titleEn, String imageUrl, String url,
                     String shareTitle, String shareDescription, String shareImage) {
        this.title = title;
        this.titleEn = titleEn;
        this.imageUrl = imageUrl;
        this.url = url;
        this.shareTitle = shareTitle;
        this.shareDescription = shareDescription;
        this.shareImage = shareImage;
        this.route = "";
    }

    public RendaVelCard(String title, String titleEn, String imageUrl, String url,
                     String shareTitle, String route, String shareDescription, String shareImage) {
        this.title = title;
        this.titleEn = titleEn;
        this.imageUrl = imageUrl;
        this.url = url;
        this.shareTitle = shareTitle;
        this.shareDescription = shareDescription;
        this.shareImage = shareImage;
        this.route = route;
    }

    public Action getAction() {
        return action;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getRoute() {
        return route;
    }

    public String getShareDescription() {
        return shareDescription;
    }

    public String getShareImage() {
        return shareImage;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getUrl() {
        return url;
    }


    public String getTitle() {
        if (AndroidPlatformUtil.isChineseLocale()) return title;
        return titleEn;
    }

    /**
     * optString yields an empty string for an absent key, so missing text fields become empty
     * rather than null, and the fallback checks below test for emptiness.
     */
    public RendaVelCard fromJson(JSONObject json) {
        title = json.optString("title");
        titleEn = json.optString("title_en");
        imageUrl = json.optString("image_url");
        if (TextUtils.isEmpty(imageUrl)) {
            imageUrl = json.optString("avatar");
        }
        url = json.optString("url");
        shareTitle = json.optString("share_title");
        shareDescription = json.optString("share_description");
        if (TextUtils.isEmpty(shareDescription)) {
            shareDescription = json.optString("description");
        }
        shareImage = json.optString("share_image");
        // An absent show_type defaults to 1 and an unknown number maps through fromValue, so both
        // end up as kLargeCard.
        showType = ShowType.fromValue(json.optInt("show_type", ShowType.kLargeCard.getValue()));
        action = new Action().parse(json.optJSONObject("action"));
        route = json.optString("route");
        return this;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }

    public ShowType getShowType() {
        return showType;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("title", title);
            json.put("title_en", titleEn);
            json.put("image_url", imageUrl);
            // The image goes under both image_url and avatar, and the description under both of
            // its keys, so either key a reader checks holds the value.
            json.put("avatar", imageUrl);
            json.put("url", url);
            json.put("share_title", shareTitle);
            json.put("share_description", shareDescription);
            json.put("description", shareDescription);
            json.put("share_image", shareImage);
            json.put("route", route);
            json.put("show_type", (showType == null ? ShowType.kLargeCard : showType).getValue());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Adds the action's share form only when an action is set; plain toJson never writes an
     * action.
     */
    public JSONObject toJsonShare() {
        JSONObject json = toJson();
        try {
            if (action != null) {
                json.put("action", action.toJsonShare());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public interface GetRendaVelCard {

    }
}
