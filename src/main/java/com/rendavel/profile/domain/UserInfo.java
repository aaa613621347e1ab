/*
 * Holds a student or member profile read from a server reply, on top of MemberInfo's base data.
 * parseJson reads MemberInfo from a nested "user_info" object when present, else from the same
 * object. It then reads counts, follow and block flags, price, region, check-in, class info,
 * display id, introduction, audio and the label and badge lists. The nested check-in, label and
 * class info are replaced only when the reply has them, so values from an earlier parse can
 * remain. The getters add display forms such as capped photo counts, hour text and fallbacks for
 * name, id and introduction.
 */
package com.rendavel.profile.domain;

import android.content.Context;
import android.text.TextUtils;

import com.obvalia.account.image.MemberInfo;
import com.obvalia.account.profile.CheckIn;
import com.obvalia.account.profile.UserLabel;
import com.obvalia.talk.baselogic.R;
import com.obvalia.talk.baseservice.badge.Badge;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo extends MemberInfo implements Serializable {
    /**
     * Badge objects from "badges", rebuilt on each parse.
     */
    private ArrayList badges = new ArrayList();
    private int following;
    private int followers;
    private int photoCount;
    private int playCount;
    private int noteCount;
    private int curriculumBuy;
    private int lessonNum;
    /**
     * getDurationHoursText divides this by 3600, so it is read as seconds.
     */
    private long duration;
    private double price;
    private PriceType priceType;
    private boolean isFollowed;
    private boolean isBlack;
    private boolean isFans;
    private boolean isOfficial = false;
    private ArrayList labels = new ArrayList();
    private boolean suggest;
    private UserLabel label;
    /**
     * Region info as JSON text; null when the reply has no "regionInfo" object.
     */
    private String regionInfoJson;
    private long reserve = 0L;
    private int untalkDay = 0;
    /**
     * Null until a reply carries "classinfo"; a later reply without it keeps the old value.
     */
    private ClassInfo classInfo = null;
    private String url = null;
    private CheckIn checkIn;
    private String stuName;
    private int userType;
    private String displayId;
    private String intro;
    private String audioUrl;
    private int audioDuration;


    public UserInfo(MemberInfo memberInfo) {
        super(memberInfo);
    }

    public UserInfo() {
    }

    /**
     * Clears, then refills from "badges", skipping entries that are not objects or that parse to
     * null; the local named labels holds the badge array.
     */
    private void parseBadges(JSONObject jsonObject) {
        if (badges != null) {
            badges.clear();
        } else {
            badges = new ArrayList();
        }

        JSONArray labels = jsonObject.optJSONArray("badges");
        if (labels != null) {
            for (int i = 0; i < labels.length(); ++i) {
                JSONObject labelJson = labels.optJSONObject(i);
                if (labelJson != null) {
                    Badge Badge = new Badge().parseJson(labelJson);
                    if (Badge != null) {
                        badges.add(Badge);
                    }
                }
            }
        }
    }

    /**
     * The local array named labels hides the field, so additions go through this.labels; a missing
     * "ulabels" leaves the list empty.
     */
    private void parseLabels(JSONObject jsonObject) {
        if (labels != null) {
            labels.clear();
        } else {
            labels = new ArrayList();
        }

        JSONArray labels = jsonObject.optJSONArray("ulabels");
        if (labels != null) {
            for (int i = 0; i < labels.length(); ++i) {
                JSONObject labelJson = labels.optJSONObject(i);
                if (labelJson != null) {
                    UserLabel label = (new UserLabel()).parseJson(labelJson);
                    if (label != null) {
                        this.labels.add(label);
                    }
                }
            }
        }
    }


    public String getDisplayName(Context context) {
        // The shown name (the user's remark for this member, else its name); falls back to the default
        // nickname resource when that is empty.
        if (!TextUtils.isEmpty(showName())) {
            return showName();
        }
        return context.getResources().getString(R.string.default_nickname);
    }

    public void decrementFollowers() {
        --this.followers;
    }

    public boolean isFollowed() {
        return this.isFollowed;
    }

    public int getFollowing() {
        return this.following;
    }

    public int getPlayCount() {
        return this.playCount;
    }

    /**
     * Returns the new count, e.g. 7 becomes and returns 8.
     */
    public int incrementPlayCount() {
        return ++this.playCount;
    }

    public ArrayList getBadges() {
        return badges;
    }

    public int getCurriculumBuy() {
        return curriculumBuy;
    }

    /** The courses bought, as the junior student profile's course count shows it. */
    public String getCourseCountText() {
        return String.valueOf(curriculumBuy);
    }

    public CheckIn getCheckIn() {
        return checkIn;
    }

    /**
     * Narrows the long duration to int, so a value above Integer.MAX_VALUE does not come back
     * unchanged.
     */
    public int getDurationSeconds() {
        return (int) this.duration;
    }

    /**
     * Builds a new JSONObject from the stored text on each call; a parse failure prints a stack
     * trace and returns null.
     */
    public JSONObject getRegionInfo() {
        if (this.regionInfoJson != null) {
            try {
                return new JSONObject(this.regionInfoJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public ArrayList getLabels() {
        return this.labels;
    }

    public int getLessonNum(){
        return this.lessonNum;
    }

    public int getPhotoCount() {
        return this.photoCount;
    }

    public void incrementFollowers() {
        ++this.followers;
    }

    public boolean isBlack() {
        return this.isBlack;
    }

    public boolean isFans(){
        return isFans;
    }

    public int getFollowers() {
        return this.followers;
    }

    @Override
    public UserInfo parseJson(JSONObject jsonObject) {
        // When "user_info" exists, only it feeds MemberInfo; every field below still comes from
        // the outer object.
        if (jsonObject.has("user_info")) {
            super.parseJson(jsonObject.optJSONObject("user_info"));
        } else {
            super.parseJson(jsonObject);
        }

        this.price = jsonObject.optDouble("price", 0.0);
        this.noteCount = jsonObject.optInt("notecn");
        this.duration = jsonObject.optLong("duration");
        this.following = jsonObject.optInt("following", 0);

        // Checked with has, so a reply without "sign_rtc_info" keeps any earlier check-in.
        if (jsonObject.has("sign_rtc_info")) {
            this.checkIn = new CheckIn().parseJson(jsonObject.optJSONObject("sign_rtc_info"));
        }

        this.isFollowed = jsonObject.optBoolean("isfollowed", false);
        this.followers = jsonObject.optInt("followers", 0);
        this.isBlack = jsonObject.optBoolean("isblack", false);
        this.isFans = jsonObject.optBoolean("isfans", false);
        this.photoCount = jsonObject.optInt("photocn");
        this.curriculumBuy = jsonObject.optInt("curriculumbuy", 0);
        this.playCount = jsonObject.optInt("playcn", 0);
        // A missing or unknown "price_type" becomes kAssignPrice.
        this.priceType = PriceType.fromValue(jsonObject.optInt("price_type"));
        // Defaults to false when absent, as optBoolean does without a second argument.
        this.isOfficial = jsonObject.optBoolean("isofficial");
        this.reserve = jsonObject.optLong("reserve");
        this.untalkDay = jsonObject.optInt("untalkday");
        this.suggest = jsonObject.optBoolean("suggest");
        this.lessonNum = jsonObject.optInt("lesson_num");
        JSONObject json = jsonObject.optJSONObject("regionInfo");
        if (json != null) {
            this.regionInfoJson = json.toString();
        } else {
            this.regionInfoJson = null;
        }

        // Replaced only when present; otherwise the label from an earlier parse stays.
        JSONObject labelJson = jsonObject.optJSONObject("label");
        if (labelJson != null) {
            this.label = (new UserLabel()).parseJson(labelJson);
        }

        // ClassInfo reads "kid" first to choose its unit and lesson keys.
        JSONObject classInfoJson = jsonObject.optJSONObject("classinfo");
        if (classInfoJson != null) {
            this.classInfo = new ClassInfo().parseJson(classInfoJson);
        }

        this.url = jsonObject.optString("url");
        this.stuName = jsonObject.optString("stu_name");
        this.userType = jsonObject.optInt("usertype");
        this.displayId = jsonObject.optString("displayid");
        this.intro = jsonObject.optString("intro");
        this.audioUrl = jsonObject.optString("audio");
        this.audioDuration = jsonObject.optInt("audiodur");
        // The lists are rebuilt last, each cleared before refilling, so a reply lacking either
        // array empties that list.
        this.parseLabels(jsonObject);
        this.parseBadges(jsonObject);
        return this;
    }


    /**
     * One more than photoCount, capped: 5 gives "6", photoCount 99 makes 100 and shows "99+", and
     * a sum of 0 or less gives "0".
     */
    public String getPhotoCountText() {
        int cnt = this.photoCount + 1;
        if (cnt <= 0) {
            return "0";
        } else {
            return cnt > 99 ? "99+" : "" + cnt;
        }
    }


    /**
     * Under 100 hours it shows one decimal in the default locale, e.g. 9000 gives "2.5"; from 100
     * hours on it truncates to whole hours, e.g. 400000 gives "111".
     */
    public String getDurationHoursText() {
        float hours = (float) this.duration / 3600.0F;
        return hours < 100.0F ? String.format(Locale.getDefault(), "%.1f", hours) : Integer.toString((int) hours);
    }


    public void setDuration(long duration) {
        this.duration = duration;
    }


    public void setBlack(boolean isBlack) {
        this.isBlack = isBlack;
    }

    /** The kind of student account (0 ordinary); OnlineConfig holds each kind's icon. */
    public int getUserType() {
        return this.userType;
    }

    /** The id shown on the profile; the user id when the reply names none. */
    public String getAccountId() {
        return TextUtils.isEmpty(this.displayId) ? String.valueOf(getId()) : this.displayId;
    }

    /** The student's introduction, or the placeholder when they wrote none. */
    public String getIntroduction(Context context) {
        return TextUtils.isEmpty(this.intro) ? context.getString(R.string.profile_intro_empty) : this.intro;
    }

    public String getAudioUrl() {
        return this.audioUrl;
    }

    public int getAudioDuration() {
        return this.audioDuration;
    }
}
