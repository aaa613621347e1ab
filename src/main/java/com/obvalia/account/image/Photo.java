package com.obvalia.account.image;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One picture of a member's photo wall ("/media/photo/get"): its id and picture URL. A photo made from
 * a member stands for the member's avatar (id 0); an empty photo is the add tile.
 */
public class Photo implements Serializable {
    private long id;
    private String url = "";

    public Photo() {
    }

    public Photo(MemberInfo owner) {
        if (owner != null) {
            url = owner.getAvatarUrl();
        }
    }

    public Photo parse(JSONObject json) {
        if (json != null) {
            id = json.optLong("id");
            url = json.optString("url");
        }
        return this;
    }

    public long getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String url() {
        return url;
    }

    /** The picture to show full size: its URL. */
    public String getPicture() {
        return url;
    }
}
