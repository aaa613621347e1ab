package com.obvalia.account.image;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A member's public card: user id, display name and avatar, as the server's user JSON carries them
 * ("uid", "name", "avatar"). Subclasses (profiles) parse their own fields on top of these.
 */
public class MemberInfo implements Serializable {
    protected long uid;
    protected String name = "";
    protected String avatar = "";

    public MemberInfo() {
    }

    public MemberInfo(MemberInfo other) {
        if (other != null) {
            uid = other.uid;
            name = other.name;
            avatar = other.avatar;
        }
    }

    /**
     * A null object leaves the fields unchanged; returns this so it can be chained.
     */
    public MemberInfo parseJson(JSONObject json) {
        if (json != null) {
            uid = json.optLong("uid");
            name = json.optString("name");
            avatar = json.optString("avatar");
        }
        return this;
    }

    /**
     * Reads the member fields of a profile reply; profiles override it to read their own on top.
     */
    public MemberInfo parseProfile(JSONObject json) {
        return parseJson(json);
    }

    /**
     * The member fields under the keys parseJson reads, so a saved copy parses back.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", uid);
            json.put("name", name);
            json.put("avatar", avatar);
        } catch (JSONException e) {
            // put only throws for a null key or a non-finite number; neither happens here.
        }
        return json;
    }

    public long id() {
        return uid;
    }

    public long getId() {
        return uid;
    }

    public long uid() {
        return uid;
    }

    public long getUid() {
        return uid;
    }

    public long getUserId() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getNick() {
        return name;
    }

    public String avatarUrl() {
        return avatar;
    }

    public String getAvatarUrl() {
        return avatar;
    }
}
