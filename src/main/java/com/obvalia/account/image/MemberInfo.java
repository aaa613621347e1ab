package com.obvalia.account.image;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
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
    protected String origAvatar = "";
    protected int cate;
    protected int vip;
    /** When the member joined, in seconds ("jointime"). */
    protected long joinTime;
    protected ArrayList<Integer> identities = new ArrayList<>();
    /** The member's country ("country"); "" when not given. */
    protected String countryCode = "";
    /** The member's birthday in seconds ("birthday"); 0 when not set. */
    protected long birthday;
    /** The member's English name ("enname"); "" when not given. */
    protected String englishName = "";
    protected boolean verified;
    /** The level of the member's badge ("badge_level"); 0 when the member has none. */
    protected int badgeLevel;
    /** The remark name the signed-in user gave this member; "" when none. */
    protected String remark = "";
    /** The member's total talk time in seconds ("duration"); 0 when not given. */
    protected long duration;

    public MemberInfo() {
    }

    /**
     * A member known only by id; the rest comes when its info is fetched.
     */
    public MemberInfo(long uid) {
        this.uid = uid;
    }

    /**
     * A member known by id and category (the app type a user of that app has), e.g. the signed-in
     * user of this app.
     */
    public MemberInfo(long uid, int cate) {
        this.uid = uid;
        this.cate = cate;
    }

    public MemberInfo(long uid, String name, String avatar, String origAvatar, int cate) {
        this.uid = uid;
        this.name = name;
        this.avatar = avatar;
        this.origAvatar = origAvatar;
        this.cate = cate;
    }

    public MemberInfo(MemberInfo other) {
        update(other);
    }

    /**
     * A null object leaves the fields unchanged; returns this so it can be chained.
     */
    public MemberInfo parseJson(JSONObject json) {
        if (json != null) {
            uid = json.optLong("uid");
            name = json.optString("name");
            avatar = json.optString("avatar");
            origAvatar = json.optString("origavatar");
            cate = json.optInt("cate");
            vip = json.optInt("vip");
            joinTime = json.optLong("jointime");
            duration = json.optLong("duration");
            countryCode = json.optString("country");
            birthday = json.optLong("birthday");
            englishName = json.optString("enname");
            verified = json.optBoolean("verified");
            badgeLevel = json.optInt("badge_level");
            identities.clear();
            JSONArray ids = json.optJSONArray("identity");
            for (int i = 0; ids != null && i < ids.length(); i++) {
                identities.add(ids.optInt(i));
            }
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
            json.put("origavatar", origAvatar);
            json.put("cate", cate);
            json.put("vip", vip);
            json.put("jointime", joinTime);
            json.put("country", countryCode);
            json.put("birthday", birthday);
            json.put("enname", englishName);
            json.put("verified", verified);
            json.put("badge_level", badgeLevel);
            json.put("duration", duration);
            json.put("identity", new JSONArray(identities));
        } catch (JSONException e) {
            // put only throws for a null key or a non-finite number; neither happens here.
        }
        return json;
    }

    public long getBirthday() {
        return birthday;
    }

    public String getEnglishName() {
        return englishName;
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

    public String getAvatar() {
        return getAvatarUrl();
    }

    public String getAvatarUrl() {
        return avatar;
    }

    /**
     * The name shown for the member: the signed-in user's remark for it, else its name.
     */
    public String showName() {
        return remark.isEmpty() ? name : remark;
    }

    /** The name shown for the member, as showName. */
    /** The member's birthday in seconds; 0 when not set. */
    public long birthday() {
        return birthday;
    }

    public String displayName() {
        return showName();
    }

    public String getShowName() {
        return showName();
    }

    public String countryCode() {
        return countryCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public boolean hasBadge() {
        return badgeLevel > 0;
    }

    public int badgeType() {
        return badgeLevel;
    }

    public boolean isVerified() {
        return verified;
    }

    public long durationSecs() {
        return duration;
    }

    public long joinTime() {
        return joinTime;
    }

    public int vipType() {
        return vip;
    }

    public boolean isVip() {
        return vip != 0;
    }

    /**
     * The member's role: its category, the server's "cate".
     */
    public int roleType() {
        return cate;
    }

    /**
     * Whether the member has this role: its category (the server's "cate").
     */
    public boolean hasRole(int role) {
        return cate == role;
    }

    /**
     * Whether the member is of this category (the server's "cate").
     */
    public boolean isType(int type) {
        return cate == type;
    }

    /**
     * Whether the member holds the identity with this number (the server's "identity" list).
     */
    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark == null ? "" : remark;
    }

    public boolean hasIdentity(int identity) {
        return identities.contains(identity);
    }

    /**
     * Same member with the same fields.
     */
    public boolean isSame(MemberInfo other) {
        return other != null && toJson().toString().equals(other.toJson().toString());
    }

    /**
     * Takes the fields of other, keeping this object (callers hold on to it).
     */
    public void update(MemberInfo other) {
        if (other == null) {
            return;
        }
        uid = other.uid;
        name = other.name;
        avatar = other.avatar;
        origAvatar = other.origAvatar;
        cate = other.cate;
        vip = other.vip;
        joinTime = other.joinTime;
        identities = new ArrayList<>(other.identities);
        countryCode = other.countryCode;
        birthday = other.birthday;
        englishName = other.englishName;
        verified = other.verified;
        badgeLevel = other.badgeLevel;
        remark = other.remark;
        duration = other.duration;
    }
}
