/*
 * Holds one banner entry: picture, text, link, route, action, time span, mode values, a video
 * flag, a button title and share text. It converts to and from JSONObject using short keys such as
 * "ct", "et", "submode" and "isvideo". The action is stored under "action" as a JSON string, which
 * parseJson parses back. The class is Serializable, so it can travel in intents or bundles.
 */
package com.obvalia.talk.baseui.model.banner;

import com.obvalia.baselogic.model.Action;

import java.io.Serializable;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.json.JSONException;
import org.json.JSONObject;

public class Banner implements Serializable {
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.METHOD, ElementType.FIELD})
    public @interface BannerMode {
    }
    private String img;
    private String text;
    private String url;
    private String route;
    private Action action;
    private long createTime;
    private long endTime;
    private int mode;
    private int subMode;
    private boolean video;
    private String btnTitle;
    private String shareTitle;
    private String shareDesc;

    public Banner(){

    }

    public Banner(String img,  String route){
        this.img = img;
        this.route = route;
    }

    public String getImg() {
        return img;
    }

    /**
     * Writes the same keys that parseJson reads, so a banner survives a round trip. A
     * JSONException is printed and the object built so far is returned.
     */
    public JSONObject toJson(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("img", this.img);
            jsonObject.put("text", this.text);
            jsonObject.put("url", this.url);
            jsonObject.put("ct", this.createTime);
            jsonObject.put("et", this.endTime);
            jsonObject.put("mode", this.mode);
            jsonObject.put("submode", this.subMode);
            jsonObject.put("btn_title", btnTitle);
            jsonObject.put("share_title", shareTitle);
            jsonObject.put("share_desc", shareDesc);
            jsonObject.put("route", route);
            jsonObject.put("isvideo", this.video);
            if (null != action){
                // The action is written as a string rather than a nested object, matching the
                // string parse at the read side.
                jsonObject.put("action", action.toJsonShare().toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /** A banner with a picture to show. */
    public boolean isValid() {
        // Example: parseJson on JSON without "img" sets img to "" through optString, so this
        // returns false.
        return img != null && !img.isEmpty();
    }

    /**
     * Overwrites this instance's fields and returns it for chaining; a null input leaves every
     * field unchanged. Missing keys become "" for strings, 0 for numbers and false for isvideo.
     */
    public Banner parseJson(JSONObject jsonObject){
        if (null == jsonObject){
            return this;
        }

        this.route = jsonObject.optString("route");
        this.img = jsonObject.optString("img");
        this.text = jsonObject.optString("text");
        this.url = jsonObject.optString("url");
        this.createTime = jsonObject.optLong("ct");
        this.endTime = jsonObject.optLong("et");
        this.mode = jsonObject.optInt("mode");
        this.subMode = jsonObject.optInt("submode");
        this.btnTitle = jsonObject.optString("btn_title");
        this.shareTitle = jsonObject.optString("share_title");
        this.shareDesc = jsonObject.optString("share_desc");
        this.video = jsonObject.optBoolean("isvideo", false);

        try {
            Action shareAction = new Action();
            // If "action" is absent, optString gives "" and the JSONObject constructor throws; the
            // catch then keeps the previous action, which is null on a new banner.
            JSONObject actionToJson = new JSONObject(jsonObject.optString("action"));
            this.action = shareAction.parse(actionToJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public Action getAction() {
        return action;
    }

    public String getRoute() {
        return route;
    }

    public String getText() {
        return text;
    }

    public boolean isVideo() {
        return video;
    }

    public String getUrl() {
        return url;
    }

    public int getMode() {
        return mode;
    }
}
