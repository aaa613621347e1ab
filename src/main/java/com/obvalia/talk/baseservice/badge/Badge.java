package com.obvalia.talk.baseservice.badge;

import org.json.JSONObject;

import java.io.Serializable;

/** A badge (medal) a user gained or can gain: its id, title, description, icons and gain count. */
public class Badge implements Serializable {
    private long id;
    private String title = "";
    private String content = "";
    private String icon = "";
    private String unobtainedIcon = "";
    private int count;

    /**
     * Reads the badge from the server's JSON, under its own names or the badge list's ("desc",
     * "avatar", "grayavatar", "cn"); null for no JSON.
     */
    public Badge parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        id = json.optLong("id");
        title = json.optString("title");
        content = json.optString("content", json.optString("desc"));
        icon = json.optString("icon", json.optString("avatar"));
        unobtainedIcon = json.optString("unobtainedIcon", json.optString("grayavatar"));
        count = json.optInt("count", json.optInt("cn"));
        return this;
    }

    public Badge parseJson(JSONObject json) {
        return parse(json);
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getIcon() {
        return icon;
    }

    public String getIconUrl() {
        return icon;
    }

    public String getUnobtainedIcon() {
        return unobtainedIcon;
    }

    public int getCount() {
        return count;
    }
}
